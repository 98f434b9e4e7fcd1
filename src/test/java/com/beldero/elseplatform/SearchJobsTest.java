/*
 * Tests of the main screen's search pane and of SearchHelper's people-search rules. The pane tests
 * place the user and other travellers at offsets from an ocean spot using MapJobsTest helpers,
 * change spinners, press send and wait on the map markers; starting a second main screen shows
 * that the search parameters survive. The rule tests skip the UI: defaults resets and reads
 * SearchHelper's saved parameters, and search saves the changed copy, runs the singleton search
 * and collects the ids its listener reports. Each rule check starts again from defaults, so
 * filters don't carry over between checks.
 */
package com.beldero.elseplatform;

import static com.beldero.elseplatform.MapJobsTest.idleFor;
import static com.beldero.elseplatform.MapJobsTest.logInAt;
import static com.beldero.elseplatform.MapJobsTest.map;
import static com.beldero.elseplatform.MapJobsTest.markerAt;
import static com.beldero.elseplatform.MapJobsTest.oceanSpot;
import static com.beldero.elseplatform.MapJobsTest.searchEnded;
import static com.beldero.elseplatform.MapJobsTest.startMain;
import static com.beldero.elseplatform.MapJobsTest.travellerAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Spinner;
import android.view.View;
import android.widget.TextView;

import com.beldero.elseplatform.helper.SearchHelper;
import com.beldero.elseplatform.helper.SearchParams;
import com.beldero.elseplatform.model.ElseUser;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The search pane's jobs (search travellers, other destination) and the rules of the people search. */
public class SearchJobsTest extends AppTestCase {

	static void choose(Activity main, int spinnerId, int position) {
		((Spinner) main.findViewById(spinnerId)).setSelection(position);
		// The short idle lets the spinner's selection listener react, for example by showing the
		// custom destination field.
		idleFor(100);
	}

	static void send(final Activity main) throws Exception {
		main.findViewById(R.id.btnSend).performClick();
		// Waits only for the search to end; callers then wait for the marker count they expect.
		assertTrue(waitFor(() -> searchEnded(main)));
	}

	@Test
	public void searchPaneShowsTravellersInRangeAndKeepsItsParameters() throws Exception {
		double[] spot = oceanSpot();
		logInAt(spot);
		// The first offset is added to the spot's first coordinate, as markerAt shows; at the
		// default range only the 0.1 traveller appears, and range position 1 also brings in the
		// 0.7 one.
		travellerAt(Backend.unique("Near"), spot, 0.1, 0, new JSONObject());
		travellerAt(Backend.unique("Far"), spot, 0.7, 0, new JSONObject());
		final Activity main = startMain();
		assertTrue(waitFor(() -> map(main).getMarkers().size() == 1));
		assertNotNull(markerAt(map(main), spot[0] + 0.1, spot[1]));

		choose(main, R.id.spinnerRange, 1);
		send(main);
		assertTrue(waitFor(() -> map(main).getMarkers().size() == 2));

		// A new main screen restores range position 1 from the saved parameters and shows both
		// travellers again.
		final Activity again = startMain();
		Spinner range = (Spinner) again.findViewById(R.id.spinnerRange);
		assertEquals(1, range.getSelectedItemPosition());
		assertTrue(waitFor(() -> map(again).getMarkers().size() == 2));

		// Reset only puts the spinners back; the map keeps two markers until send runs the search
		// again.
		again.findViewById(R.id.btnReset).performClick();
		idleFor(100);
		assertEquals(0, range.getSelectedItemPosition());
		send(again);
		assertTrue(waitFor(() -> map(again).getMarkers().size() == 1));

		ElseUser.getCurrentUser().setAvailable(false);
		// The unavailable user is refused at once, so the toast is read without waiting.
		again.findViewById(R.id.btnSend).performClick();
		assertEquals(again.getString(R.string.available_search_invite), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchForAnotherDestination() throws Exception {
		double[] spot = oceanSpot();
		logInAt(spot, new JSONObject().put("destination", "Lisbon, Portugal"));
		travellerAt(Backend.unique("Ams"), spot, 0.1, 0, new JSONObject().put("destination", "Amsterdam, Netherlands"));
		travellerAt(Backend.unique("Par"), spot, 0, 0.1, new JSONObject().put("destination", "Paris, France"));
		final Activity main = startMain();
		// With the default destination choice both travellers appear, although neither shares the
		// user's Lisbon destination.
		assertTrue(waitFor(() -> map(main).getMarkers().size() == 2));

		// Position 2 is the custom destination choice, which needs typed text before send is
		// accepted.
		choose(main, R.id.spinnerDestination, 2);
		main.findViewById(R.id.btnSend).performClick();
		assertEquals(main.getString(R.string.please_fill_in_a_destination), ShadowToast.getTextOfLatestToast());

		((TextView) main.findViewById(R.id.editCustomDestination)).setText("amsterdam");
		main.findViewById(R.id.btnSend).performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
		AlertDialog places = ShadowAlertDialog.getLatestAlertDialog();
		// The typed "amsterdam" is geocoded and offered as "city - country"; the first entry is
		// confirmed.
		assertEquals("Amsterdam - Netherlands", places.getListView().getAdapter().getItem(0));
		places.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the Amsterdam traveller, 0.1 away along the first coordinate, is left on the map.
		assertTrue(waitFor(() -> map(main).getMarkers().size() == 1 && searchEnded(main)));
		assertNotNull(markerAt(map(main), spot[0] + 0.1, spot[1]));

		final Activity again = startMain();
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerDestination)).getSelectedItemPosition());
		TextView destination = (TextView) again.findViewById(R.id.editCustomDestination);
		assertEquals(View.VISIBLE, destination.getVisibility());
		// The saved destination is the geocoded city "Amsterdam", not the lowercase text typed.
		assertEquals("Amsterdam", destination.getText().toString());
		assertEquals(1, map(again).getMarkers().size());
	}

	@Test
	public void cameraZoomFollowsTheSearchRange() throws Exception {
		double[] spot = oceanSpot();
		logInAt(spot);
		travellerAt(Backend.unique("Near"), spot, 0.1, 0, new JSONObject());
		Activity main = startMain();
		GoogleMap map = map(main);
		choose(main, R.id.spinnerRange, 2);
		send(main);
		// Range position 2 sets the camera zoom to exactly 7, compared with zero tolerance.
		assertEquals(7, map.getCameraPosition().zoom, 0f);
	}

	@Test
	public void searchFiltersByGenderAgeNationalityAndTravelPeriod() throws Exception {
		double[] spot = oceanSpot();
		logInAt(spot);
		// Each traveller is given a distinct gender, age, nationality and period, so every filter
		// separates them; "hidden" is unavailable and never expected in any result.
		String young = travellerAt("young", spot, 0.01, 0, new JSONObject().put("gender", "female")
				.put("birthday", birthday(20)).put("nationality", "Netherlands")
				.put("travel_start_date", date("2030-01-01")).put("travel_end_date", date("2030-01-31")));
		String older = travellerAt("older", spot, 0.02, 0, new JSONObject().put("gender", "male")
				.put("birthday", birthday(30)).put("nationality", "France")
				.put("travel_start_date", date("2030-03-01")).put("travel_end_date", date("2030-03-31")));
		String ageless = travellerAt("ageless", spot, 0.03, 0, new JSONObject().put("gender", "female"));
		travellerAt("hidden", spot, 0.04, 0, new JSONObject().put("available", false));

		SearchParams params = defaults();
		// With the defaults, every available traveller is found: all but "hidden".
		assertEquals(ids(young, older, ageless), search(params));
		params.setSearchGender("female");
		assertEquals(ids(young, ageless), search(params));

		params = defaults();
		// For ages 26 to 35: "young" is 20 and "older" is 30, while "ageless", with no birthday,
		// is excluded as well.
		params.setSearchAgeMin(26);
		params.setSearchAgeMax(35);
		assertEquals(ids(older), search(params));

		params = defaults();
		params.setSearchNationality("Netherlands");
		assertEquals(ids(young), search(params));

		params = defaults();
		// January 20 to March 1 overlaps January for "young" and touches March 1 for "older", so a
		// shared end day counts; "ageless" has no period and is left out.
		params.setStartDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2030-01-20"));
		params.setEndDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2030-03-01"));
		assertEquals(ids(young, older), search(params));
		// February 1 to 20 falls between the two periods, so no one matches.
		params.setStartDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2030-02-01"));
		params.setEndDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2030-02-20"));
		assertEquals(ids(), search(params));
	}

	static SearchParams defaults() {
		Context context = RuntimeEnvironment.getApplication();
		// Resetting writes the defaults back, so reading the parameters next gives a fresh default
		// set.
		SearchHelper.getInstance().resetToDefaultSearchParameters(context);
		return SearchHelper.getInstance().getSearchParams(context);
	}

	static Set<String> ids(String... ids) {
		return new HashSet<>(Arrays.asList(ids));
	}

	/** The ids of the travellers that SearchHelper.search finds with the parameters. */
	static Set<String> search(SearchParams params) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final List<Set<String>> answer = new ArrayList<>();
		// The listener on the shared singleton is replaced on each call; a failure adds null so
		// the wait ends and the caller's comparison fails.
		SearchHelper.getInstance().setOnResultListener(new SearchHelper.OnResultListener() {
			@Override
			public void onSearchFinished(ArrayList<ElseUser> users) {
				Set<String> found = new HashSet<>();
				for (ElseUser user : users) {
					found.add(user.getObjectId());
				}
				answer.add(found);
			}

			@Override
			public void onSearchFailed() {
				answer.add(null);
			}
		});
		// The search takes only a context, so the parameters must be saved first for it to use
		// them.
		SearchHelper.getInstance().saveSearchParams(context, params);
		SearchHelper.getInstance().search(context);
		assertTrue(waitFor(() -> !answer.isEmpty()));
		return answer.get(0);
	}

	/** A birthday as sign-up stores it, for someone who turned the age a month ago. */
	static String birthday(int age) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, -age);
		date.add(Calendar.MONTH, -1);
		// For age 20, today's date moved back 20 years and one month; the extra month keeps the
		// computed age at 20 whatever today's day is.
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date.getTime());
	}

	static JSONObject date(String day) throws Exception {
		// A midnight UTC Parse Date object, such as
		// {"__type":"Date","iso":"2030-01-01T00:00:00.000Z"}.
		return new JSONObject().put("__type", "Date").put("iso", day + "T00:00:00.000Z");
	}
}
