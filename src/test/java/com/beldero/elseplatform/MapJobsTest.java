/*
 * Exercises the main screen's map with users placed through the test backend. Static helpers sign
 * up travellers around a random spot, log the test's own user in with a matching device fix, start
 * the launcher and wait for the first search to end. Other helpers then find markers, list rows
 * and visible texts. The SearchHelper invite list is a singleton, so it is emptied before each
 * test. Positions are compared within 1e-6 degrees, and UI waits use waitFor or move the main
 * looper's clock with idleFor.
 */
package com.beldero.elseplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldero.elseplatform.helper.SearchHelper;
import com.beldero.elseplatform.ui.EMainActivity;
import com.beldero.elseplatform.ui.fragment.EInviteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

/** Jobs of the main screen's map: own location, profiles on the map, find a person, select and block, map type, background location. */
public class MapJobsTest extends AppTestCase {

	/**
	 * Password of every traveller signed up here; logInAt logs in with it.
	 */
	static final String PASSWORD = "secret12";

	/**
	 * The invite list lives in a singleton, so without this a selection from an earlier test would
	 * still be there when the main screen opens.
	 */
	@Before
	public void forgetInvites() {
		SearchHelper.getInstance().resetUsersToInvite();
	}

	/** A random spot, away from the other tests' users (near longitude -100). */
	static double[] oceanSpot() {
		Random random = new Random();
		// Latitude spans -60 to 60 and longitude -85 to 175, which stays clear of the -95 to -105
		// band used by the invite and profile tests; for example, 0.5 and 0.5 give (0, 45).
		return new double[] { -60 + random.nextDouble() * 120, -85 + random.nextDouble() * 260 };
	}

	/** Signs up an available traveller with the fields given and answers the objectId. */
	static String traveller(String email, JSONObject fields) throws Exception {
		// JSONObject.put returns the same object, so the caller's fields gain available=true
		// unless they already hold the key; an explicit false is kept.
		return Backend.signUp(email, PASSWORD, fields.has("available") ? fields : fields.put("available", true));
	}

	/** A traveller named name at the spot moved by the offsets in degrees. */
	static String travellerAt(String name, double[] spot, double dLat, double dLng, JSONObject fields) throws Exception {
		// Offsets are added in degrees, so dLat 0.01 puts the traveller about a kilometre north of
		// the spot; the caller's fields object is changed in place.
		fields.put("name", name).put("location", Backend.geoPoint(spot[0] + dLat, spot[1] + dLng));
		return traveller(Backend.unique("t") + "@test.org", fields);
	}

	/** Signs up and logs in the user of the test at the spot, where the device is too; answers the objectId. */
	static String logInAt(double[] spot) throws Exception {
		return logInAt(spot, new JSONObject());
	}

	/**
	 * Signs the user up as Me at the spot, then sets the device's last known GPS fix there with
	 * the current time, so the stored location and the device agree; fields is changed in place.
	 */
	static String logInAt(double[] spot, JSONObject fields) throws Exception {
		String email = Backend.unique("me") + "@test.org";
		String id = traveller(email, fields.put("name", "Me").put("location", Backend.geoPoint(spot[0], spot[1])));
		ParseUser.logIn(email, PASSWORD);
		setDeviceLocation(spot[0], spot[1], System.currentTimeMillis());
		return id;
	}

	/**
	 * Registers the fix as the last known GPS location in Robolectric's location manager and
	 * returns it, so a caller can also deliver it with simulateLocation.
	 */
	static Location setDeviceLocation(double lat, double lng, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		return location;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Starts the app from the launcher and waits until the first search around the user has ended. */
	static Activity startMain() throws Exception {
		// Waiting here means tests can count markers or read the empty-result toast as soon as
		// this returns.
		final Activity main = start(launcherIntent());
		assertTrue(main instanceof EMainActivity);
		assertTrue(waitFor(() -> searchEnded(main)));
		return main;
	}

	/** The search's result is shown: travellers on the map, or the toast that there are none. */
	static boolean searchEnded(Activity main) {
		// The search counts as ended once the loading bar is not visible and either a marker
		// exists or the latest toast is the no-one-here text.
		return main.findViewById(R.id.bottomLoadingLayout).getVisibility() != View.VISIBLE && (!map(main).getMarkers().isEmpty()
				|| main.getString(R.string.there_is_nobody_else_here).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Reads the map straight from the MapView with id mapview.
	 */
	static GoogleMap map(Activity main) {
		return ((MapView) main.findViewById(R.id.mapview)).getMap();
	}

	/**
	 * Returns the first marker within 1e-6 degrees on both axes, or null when none matches.
	 */
	static Marker markerAt(GoogleMap map, double lat, double lng) {
		for (Marker marker : map.getMarkers()) {
			if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * The user's location as stored on the server, or null when the field is absent.
	 */
	static JSONObject storedLocation(String id) throws Exception {
		return Backend.get("_User", id).optJSONObject("location");
	}

	/**
	 * A null point answers false; optDouble gives NaN for a missing field, and NaN fails the
	 * comparison, so that also answers false.
	 */
	static boolean isAt(JSONObject point, double lat, double lng) {
		return point != null && Math.abs(point.optDouble("latitude") - lat) < 1e-6 && Math.abs(point.optDouble("longitude") - lng) < 1e-6;
	}

	/** The visible view showing exactly the text, or null. */
	static View viewWithText(View view, String text) {
		// Depth-first search: an invisible view ends the search of its whole subtree, so text
		// inside a hidden layout is never matched; the match is exact and case-sensitive.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Searches the whole window, dialogs excluded, starting at the decor view.
	 */
	static boolean shows(Activity activity, String text) {
		return viewWithText(activity.getWindow().getDecorView(), text) != null;
	}

	/** The row of the profile list that shows the name. */
	static View row(Activity main, String name) {
		// Climbs from the matching text to the enclosing cell with id profileCellLayout; null when
		// the name is not visible in the list, which tests use to show that a row was removed.
		View view = viewWithText(main.findViewById(R.id.usersListView), name);
		while (view != null && view.getId() != R.id.profileCellLayout) {
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * Y position in window coordinates, used to compare the order of list rows.
	 */
	static int top(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location[1];
	}

	/**
	 * Advances the main looper's clock by the given time and runs whatever falls due, for delayed
	 * posts that are not yet due.
	 */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void mainScreenSendsOwnLocationMovesCameraAndCountsUnreadMessages() throws Exception {
		double[] spot = oceanSpot();
		// The user is signed up at a different random spot from the device fix, so the
		// stored-location check below proves the app uploaded the device's fix.
		final String id = logInAt(oceanSpot());
		setDeviceLocation(spot[0], spot[1], System.currentTimeMillis());
		// An unread else_message Push addressed to the user makes the posts badge read 1 below.
		Backend.create("Push", new JSONObject().put("pushtype", "else_message").put("read_status", false)
				.put("user", Backend.pointer("_User", id)));

		final Activity main = startMain();

		assertTrue(waitFor(() -> isAt(storedLocation(id), spot[0], spot[1])));
		LatLng target = map(main).getCameraPosition().target;
		assertEquals(spot[0], target.latitude, 1e-6);
		assertEquals(spot[1], target.longitude, 1e-6);
		// The camera centres on the device fix at zoom 10; with nobody else around, the
		// empty-result toast shows.
		assertEquals(10f, map(main).getCameraPosition().zoom, 0f);
		assertTrue(waitFor(() -> main.getString(R.string.there_is_nobody_else_here).equals(ShadowToast.getTextOfLatestToast())));
		TextView badge = (TextView) main.findViewById(R.id.txtPostsBadge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// Starting the main screen also starts the background LocationService.
		assertEquals(LocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void mainScreenWithoutAFixWaitsForOneAndKeepsOnePaneEachWhenTurned() throws Exception {
		double[] spot = oceanSpot();
		String email = Backend.unique("me") + "@test.org";
		// The user is signed up without a location and no fix is set, so the screen stays in its
		// loading state until simulateLocation delivers one.
		final String id = traveller(email, new JSONObject().put("name", "Me"));
		ParseUser.logIn(email, PASSWORD);
		// Built with a controller rather than from the launcher so that it can be recreated below.
		ActivityController<EMainActivity> controller = Robolectric.buildActivity(EMainActivity.class).setup();
		idle();
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.bottomLoadingLayout).getVisibility());

		// setDeviceLocation returns the fix, and simulateLocation then hands it to the listeners
		// as a first GPS fix.
		shadowOf(locationManager()).simulateLocation(setDeviceLocation(spot[0], spot[1], System.currentTimeMillis()));
		assertTrue(waitFor(() -> searchEnded(controller.get())));
		assertTrue(isAt(storedLocation(id), spot[0], spot[1]));

		controller.recreate();
		idle();
		// After recreate each pane must hold exactly one child, so restored fragments are not
		// added twice.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.pane1)).getChildCount());
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.pane2)).getChildCount());
	}

	@Test
	public void browseProfilesOfATappedCluster() throws Exception {
		double[] spot = oceanSpot();
		logInAt(spot);
		String ann = Backend.unique("Ann"), bob = Backend.unique("Bob"), cid = Backend.unique("Cid");
		// The two travellers 0.01 degrees from the user share one cluster marker, while the third,
		// 0.2 degrees north, gets its own, so two markers are expected.
		travellerAt(ann, spot, 0.01, 0, new JSONObject().put("distanceTraveled", 300));
		travellerAt(bob, spot, 0, 0.01, new JSONObject().put("distanceTraveled", 200));
		// No distanceTraveled, so this profile shows 0 km travelled below.
		travellerAt(cid, spot, 0.2, 0, new JSONObject());
		final Activity main = startMain();
		GoogleMap map = map(main);
		assertTrue(waitFor(() -> map.getMarkers().size() == 2));
		assertNotNull(markerAt(map, spot[0] + 0.2, spot[1]));

		// the marker of Ann and Bob: the list shows them, most travelled first, and Cid nearby after them
		Marker cluster = map.getMarkers().get(markerAt(map, spot[0] + 0.2, spot[1]) == map.getMarkers().get(0) ? 1 : 0);
		assertTrue(map.clickMarker(cluster));
		// Moving the clock 500 ms lets the tap's delayed work finish before rows are measured.
		idleFor(500);
		// Rows must be ordered 300 km, 200 km, then the nearby traveller without distance.
		assertTrue(top(row(main, ann)) < top(row(main, bob)));
		assertTrue(top(row(main, bob)) < top(row(main, cid)));

		// Opening the middle row shows its profile; Next then walks 200 to 0 to 300 km, from the
		// second row to the third and round to the first, and Previous steps back to the third.
		row(main, bob).performClick();
		assertTrue(waitFor(() -> shows(main, "200 km travelled")));
		assertTrue(shows(main, bob));
		main.findViewById(R.id.btnNext).performClick();
		assertTrue(waitFor(() -> shows(main, "0 km travelled")));
		main.findViewById(R.id.btnNext).performClick();
		assertTrue(waitFor(() -> shows(main, "300 km travelled")));
		main.findViewById(R.id.btnPrevious).performClick();
		assertTrue(waitFor(() -> shows(main, "0 km travelled")));

		// Ready hides the profile panel, while the list and its rows stay.
		main.findViewById(R.id.btnReady).performClick();
		idle();
		assertFalse(shows(main, "0 km travelled"));
		assertEquals(View.GONE, main.findViewById(R.id.bottomUserProfileLayout).getVisibility());
		assertNotNull(row(main, ann));
	}

	@Test
	public void findPersonByNameShowsThemOnTheMap() throws Exception {
		double[] spot = oceanSpot();
		logInAt(spot);
		// The query drops the first two characters and is upper-cased, yet exactly one result must
		// come back, so the search matches part of a name regardless of case.
		String name = Backend.unique("Dora");
		travellerAt(name, spot, 1, 1, new JSONObject());
		final FragmentActivity main = (FragmentActivity) startMain();

		main.findViewById(R.id.btnFindPerson).performClick();
		idle();
		// The dialog is looked up by the fragment tag under which the Find Person button shows it.
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("find_person_dialog");
		((TextView) dialog.getView().findViewById(R.id.txtSearchUser)).setText(name.substring(2).toUpperCase());
		dialog.getView().findViewById(R.id.btnSearch).performClick();
		final ListView users = (ListView) dialog.getView().findViewById(R.id.usersListView);
		// The adapter appearing is taken as the sign that the search has answered.
		assertTrue(waitFor(() -> users.getAdapter() != null));
		assertEquals(1, users.getAdapter().getCount());
		// Picking the only row must close the dialog and leave just that person's marker on the
		// map, centred at zoom 6.
		users.performItemClick(null, 0, 0);
		idle();

		GoogleMap map = map(main);
		assertEquals(1, map.getMarkers().size());
		assertNotNull(markerAt(map, spot[0] + 1, spot[1] + 1));
		assertEquals(spot[0] + 1, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(6f, map.getCameraPosition().zoom, 0f);
		assertFalse(dialog.isAdded());
	}

	@Test
	public void inviteAndBlockTravellers() throws Exception {
		double[] spot = oceanSpot();
		logInAt(spot);
		String ann = Backend.unique("Ann"), bob = Backend.unique("Bob");
		final String annId = travellerAt(ann, spot, 0.01, 0, new JSONObject());
		final String bobId = travellerAt(bob, spot, 0, 0.01, new JSONObject());
		String cid = Backend.unique("Cid");
		// All three travellers lie within 0.01 degrees of the user and form a single cluster
		// marker; tapping it lists them.
		String cidId = travellerAt(cid, spot, 0.01, 0.01, new JSONObject());
		final FragmentActivity main = (FragmentActivity) startMain();
		GoogleMap map = map(main);
		assertTrue(waitFor(() -> map.getMarkers().size() == 1));
		map.clickMarker(map.getMarkers().get(0));
		idleFor(500);

		// Inviting removes the row, adds the user to the shared invite list, shows 1 selected and
		// switches pane2 to the invite pane.
		row(main, ann).findViewById(R.id.btnInvite).performClick();
		idle();
		assertEquals(annId, SearchHelper.getInstance().getUsersToInvite().get(0).getObjectId());
		assertNull(row(main, ann));
		assertEquals("1 selected", ((TextView) main.findViewById(R.id.btnProfilesSelected)).getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.pane2) instanceof EInviteFragment);
		// Start chat must leave the SlidingPaneLayout closed.
		main.findViewById(R.id.btnProfilesStartChat).performClick();
		// the pane slides as frames are drawn
		idleFor(1000);
		// A 480x800 bitmap gives the decor view a canvas to draw one frame on.
		main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertFalse(((SlidingPaneLayout) main.findViewById(R.id.sp)).isOpen());

		// a traveller who has left in the meantime cannot be blocked
		Backend.request("DELETE", "users/" + cidId, null);
		// The deleted traveller's row is still listed from the earlier search; confirming its
		// block must end in a toast starting with ERROR:.
		row(main, cid).findViewById(R.id.btnBlock).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("ERROR:")));

		row(main, bob).findViewById(R.id.btnBlock).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog must show the block_user_confirm text before the positive button is
		// pressed.
		assertEquals(main.getString(R.string.block_user_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The block is stored as a blocked array on the blocked user's record; the wait holds
		// until that field exists.
		assertTrue(waitFor(() -> Backend.get("_User", bobId).optJSONArray("blocked") != null));
		// With cidId deleted and bobId blocked, only annId's traveller remains, so the single
		// marker sits at that traveller's exact position.
		assertTrue(waitFor(() -> map.getMarkers().size() == 1 && markerAt(map, spot[0] + 0.01, spot[1]) != null));
	}

	@Test
	public void mapTypeChoiceIsSavedAndApplied() throws Exception {
		logInAt(oceanSpot());
		Activity main = startMain();
		// A new user sees the hybrid map type.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(main).getMapType());

		main.findViewById(R.id.btnMap).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the dialog's second item and confirming must set type value 2.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, map(main).getMapType());

		// A second start of the main screen shows the same type, so the choice is saved and
		// applied again.
		Activity again = startMain();
		assertEquals(2, map(again).getMapType());
	}

	@Test
	public void backgroundServiceSendsBetterFixes() throws Exception {
		double[] spot = oceanSpot();
		final String id = logInAt(spot);
		long now = System.currentTimeMillis();
		final Location first = setDeviceLocation(spot[0] + 0.5, spot[1], now);
		// create() then startCommand(0, 1) runs the service by hand with no intent; the stored
		// location must become the first fix, 0.5 degrees north.
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		assertTrue(waitFor(() -> isAt(storedLocation(id), first.getLatitude(), first.getLongitude())));

		// now + 6 * 60 * 1000 makes this fix six minutes newer than the first and 0.2 degrees
		// further north.
		Location later = setDeviceLocation(spot[0] + 0.7, spot[1], now + 6 * 60 * 1000);
		// Delivered as a live update; the stored location must move to it.
		shadowOf(locationManager()).simulateLocation(later);
		assertTrue(waitFor(() -> isAt(storedLocation(id), spot[0] + 0.7, spot[1])));
	}
}
