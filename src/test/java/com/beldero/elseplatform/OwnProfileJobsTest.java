/*
 * Walks through editing one's own profile and the tell-your-friends screen. The profile test
 * starts the main screen, selects a traveller to invite and opens the profile for a result. It
 * feeds in a picked picture, a travel period, availability, a nationality and a destination that
 * the shadowed geocoder answers with two addresses. It then saves, checks the stored _User fields,
 * hands the result back to the main screen and checks that its search pane is rebuilt. Another
 * test ends the session on the server to get a refused save, and a third checks the share and skip
 * buttons and one that must fail without closing the screen.
 */
package com.beldero.elseplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.EInviteFriendsActivity;
import com.beldero.elseplatform.ui.EMainActivity;
import com.beldero.elseplatform.ui.EProfileActivity;
import com.beldero.elseplatform.ui.ETravelPeriodActivity;
import com.beldero.elseplatform.ui.fragment.EInviteFragment;
import com.beldero.elseplatform.ui.fragment.EInviteFriendsFragment;
import com.beldero.elseplatform.ui.fragment.ESearchFragment;
import com.beldero.elseplatform.util.EUtils;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** J21 edit own profile from the map's Profile button, J22 tell your friends. */
@Config(shadows = AppTestCase.DeviceGeocoder.class)
public class OwnProfileJobsTest extends AppTestCase {

	@Test
	public void profileSaveStoresChosenDestinationPeriodPictureAndAvailabilityThenSearchPaneRefreshes() throws Exception {
		String email = Backend.unique("profile") + "@example.com";
		// The user starts unavailable with a hometown, destination and travel_what, at a spot from
		// -50 to -55 by -100 to -105; one tap on the checkbox later must save available as true.
		String id = Backend.signUp(email, "secret1", new JSONObject().put("name", "Fay Lund").put("available", false)
				.put("hometown", "Porto, Portugal").put("destination", "Madrid, Spain").put("travel_what", "Student")
				.put("location", Backend.geoPoint(-50 - Math.random() * 5, -100 - Math.random() * 5)));
		ParseUser.logIn(email, "secret1");
		EMainActivity main = (EMainActivity) start(launcherIntent());
		// The first search pane is kept so that a new instance can later be shown to have replaced
		// it.
		Fragment searchPane = main.getSupportFragmentManager().findFragmentById(R.id.pane2);
		// A second user, fetched as an ElseUser, is selected so pane2 shows the invite pane while
		// the profile is edited.
		ElseUser traveller = ParseQuery.getQuery(ElseUser.class).get(Backend.signUp(Backend.unique("mate") + "@example.com",
				"secret1", new JSONObject().put("name", "Mo Lund")));
		main.onInviteClicked(traveller);
		idle();

		main.findViewById(R.id.btnProfile).performClick();
		// Peeking leaves the started intent queued; the same intent is needed later to hand the
		// profile's result back to the main screen.
		Intent profileIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		EProfileActivity profile = (EProfileActivity) start(profileIntent);
		assertEquals("Fay Lund", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());
		EditText destination = (EditText) profile.findViewById(R.id.editFinalDestination);
		assertEquals("Madrid, Spain", destination.getText().toString());
		assertEquals("Student", ((Spinner) profile.findViewById(R.id.spinnerWhat)).getSelectedItem());

		// picture from the system's picker
		ImageView avatar = (ImageView) profile.findViewById(R.id.avatar);
		Drawable before = avatar.getDrawable();
		avatar.performClick();
		// The picker's intent is answered with RESULT_OK and a file URI; the avatar drawable is
		// then polled until it is replaced.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		assertTrue("picture chosen", waitFor(() -> avatar.getDrawable() != before));

		// travel period from the period screen
		profile.findViewById(R.id.btnWhen).performClick();
		Intent period = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(ETravelPeriodActivity.class.getName(), period.getComponent().getClassName());
		// The start date handed back here is the one later checked as travel_start_date.iso.
		Date startDate = new Date(1893456000000L);
		shadowOf(profile).receiveResult(period, Activity.RESULT_OK,
				new Intent().putExtra("start_date", startDate).putExtra("end_date", new Date(1894060800000L)));

		((CheckBox) profile.findViewById(R.id.btnAvailability)).performClick();
		Spinner nationality = (Spinner) profile.findViewById(R.id.spinnerNationality);
		// The spinner's positions are taken to follow EUtils.nationalitiesList(profile, false), so
		// Iceland's index in that list selects it.
		nationality.setSelection(Arrays.asList(EUtils.nationalitiesList(profile, false))
				.indexOf("Iceland"));
		destination.setText("Lisbon");
		// Geocoding is shadowed: the two addresses set here become the two entries of the
		// destination choice shown on save.
		DeviceGeocoder.addresses = Arrays.asList(address("Lisbon", "Portugal"), address("Lisbon", "United States"));
		idle();
		profile.findViewById(R.id.btnSave).performClick();

		AlertDialog choice = ProfileJobsTest.destinationChoice();
		assertEquals(2, choice.getListView().getCount());
		// Checking the second entry makes the destination Lisbon, United States, which is also
		// split into destination_city and destination_country.
		choice.getListView().setItemChecked(1, true);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Save runs asynchronously; the screen must finish with RESULT_OK once the server has
		// stored the profile.
		assertTrue("saved and closed", waitFor(profile::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

		JSONObject saved = Backend.get("_User", id);
		assertEquals("Lisbon, United States", saved.getString("destination"));
		assertEquals("Lisbon", saved.getString("destination_city"));
		assertEquals("United States", saved.getString("destination_country"));
		assertEquals("Iceland", saved.getString("nationality"));
		assertEquals("Student", saved.getString("travel_what"));
		assertTrue(saved.getBoolean("available"));
		// travel_status is stored as the ordinal of Enums.TravelState, so reordering that enum
		// changes what saved values mean.
		assertEquals(Enums.TravelState.I_GO.ordinal(), saved.getInt("travel_status"));
		assertEquals("2030-01-01T00:00:00.000Z", saved.getJSONObject("travel_start_date").getString("iso"));
		// The chosen picture is stored as a Parse File in profile_picture.
		assertEquals("File", saved.getJSONObject("profile_picture").getString("__type"));

		// the map hears the result and the search pane is made anew from the saved profile
		shadowOf(main).receiveResult(profileIntent, Activity.RESULT_OK, null);
		// After RESULT_OK from the profile, pane2 must hold a new ESearchFragment instance, not
		// the one captured before.
		idle();
		Fragment newSearchPane = main.getSupportFragmentManager().findFragmentById(R.id.pane2);
		assertTrue(newSearchPane instanceof ESearchFragment);
		assertNotSame(searchPane, newSearchPane);
		// and Invite on a traveller opens the invite pane again
		main.onInviteClicked(traveller);
		// The invite pane must open again for the same traveller, so the rebuilt pane still reacts
		// to selection.
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.pane2) instanceof EInviteFragment);
	}

	@Test
	public void profileThatTheServerRefusesToSaveShowsTheErrorAndStaysOpen() throws Exception {
		String email = Backend.unique("refused") + "@example.com";
		Backend.signUp(email, "secret1", new JSONObject().put("name", "Gus").put("destination", "Madrid, Spain")
				.put("travel_what", "Student"));
		// The session token is kept so its _Session row can be found and deleted through the REST
		// API.
		String session = ParseUser.logIn(email, "secret1").getSessionToken();
		Activity profile = start(new Intent(RuntimeEnvironment.getApplication(), EProfileActivity.class));
		// the session has ended on the server meanwhile
		String sessionId = Backend.find("_Session", new JSONObject().put("sessionToken", session)).getJSONObject(0).getString("objectId");
		Backend.request("DELETE", "sessions/" + sessionId, null);

		profile.findViewById(R.id.btnSave).performClick();
		// The refused save must show a toast starting with ERROR: and leave the profile open.
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("ERROR:")));
		assertFalse(profile.isFinishing());
	}

	@Test
	public void tellYourFriendsSharesInviteTextFacebookFailsQuietlySkipOpensMain() throws Exception {
		// NAVIGATE_MAIN set to true makes Skip open the main screen and finish this one.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EInviteFriendsActivity.class)
				.putExtra(EInviteFriendsFragment.NAVIGATE_MAIN, true);
		Activity friends = Robolectric.buildActivity(EInviteFriendsActivity.class, intent).setup().get();

		// Mail must open a chooser that wraps a SEND intent carrying the InviteBody text.
		friends.findViewById(R.id.btnMail).performClick();
		Intent chooser = shadowOf(friends).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(friends.getString(R.string.InviteBody), share.getStringExtra(Intent.EXTRA_TEXT));

		friends.findViewById(R.id.btnFacebook).performClick();
		idle();
		// After idle the screen must still be running, so the button's failure does not close it.
		assertFalse(friends.isFinishing());

		friends.findViewById(R.id.btnSkip).performClick();
		// Skip starts EMainActivity and finishes this activity.
		assertEquals(EMainActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
		assertTrue(friends.isFinishing());
	}

	/**
	 * Only the locality and the country name are set; the saved destination in the test reads
	 * city, comma, country.
	 */
	private static Address address(String city, String country) {
		Address address = new Address(Locale.US);
		address.setLocality(city);
		address.setCountryName(country);
		return address;
	}

	/**
	 * Writes a 40x40 single-colour PNG to a temp file; try-with-resources closes the stream before
	 * the file's URI is handed to the picker result.
	 */
	private static File picture() throws Exception {
		File file = File.createTempFile("avatar", ".png");
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
