/*
 * Robolectric tests that drive the sign-up, profile, travel-period and agency screens, then check
 * what the user sees (toasts, dialogs, button text, the next started activity) and what reached
 * the server through the Backend helper. The static helpers are reused across tests: profileStep
 * logs in a fresh user and opens the profile screen, toastOf clicks and returns the toast, and
 * pickPicture and pickBirthday fill the sign-up form the way a user would. Geocoding results come
 * from the DeviceGeocoder shadow, whose addresses list each test sets before clicking continue.
 * Waits go through waitFor, and most are wrapped in assertTrue so a timeout fails the test.
 */
package com.beldero.elseplatform;

import static com.beldero.elseplatform.AccountJobsTest.nextStarted;
import static com.beldero.elseplatform.AccountJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldero.elseplatform.ui.ELoginActivity;
import com.beldero.elseplatform.ui.EMainActivity;
import com.beldero.elseplatform.ui.EProfileSignupActivity;
import com.beldero.elseplatform.ui.ESignupActivity;
import com.beldero.elseplatform.ui.ETravelPeriodActivity;
import com.beldero.elseplatform.ui.SelectAgencyActivity;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.parse.ParseUser;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Jobs J8–J12: sign up, picture and birthday, travel profile, travel period, agencies. */
@Config(shadows = AppTestCase.DeviceGeocoder.class)
public class ProfileJobsTest extends AppTestCase {

	/**
	 * Builds an address with only locality, admin area and country set; any of them may be null,
	 * as the destination test uses to model results without a city.
	 */
	static Address address(String locality, String adminArea, String country) {
		Address address = new Address(Locale.ENGLISH);
		address.setLocality(locality);
		address.setAdminArea(adminArea);
		address.setCountryName(country);
		return address;
	}

	/**
	 * Works for any TextView subclass, EditText included, since it casts the found view and calls
	 * setText.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button and answers the toast it shows. */
	static String toastOf(Activity activity, int button) throws Exception {
		// Clearing Robolectric's toast record first means a toast left over from an earlier click
		// cannot end the wait below.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		// The wait's result is not asserted here, so if no toast appears the caller's comparison
		// of the returned value is what fails.
		waitFor(() -> toast() != null);
		return toast();
	}

	/** The list dialog of possible destinations, once the geocoding has answered. */
	static AlertDialog destinationChoice() throws Exception {
		// A plain alert has no list view, so this waits specifically for the list-style
		// destination dialog.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks a small PNG through the image chooser and waits until the screen has read it. */
	static void pickPicture(final Activity signup) throws Exception {
		// A real 40x30 PNG is written to disk so the screen's image loading has actual bytes to
		// read.
		File png = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		signup.findViewById(R.id.btnChoosePicture).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(signup).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		// Feeds the file Uri back as an OK result for the very intent the chooser was started
		// with, as the system would.
		shadowOf(signup).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Loading counts as finished once the progress bar is no longer VISIBLE, whether it became
		// GONE or INVISIBLE.
		assertTrue(waitFor(() -> signup.findViewById(R.id.progressBarLoadingImage).getVisibility() != View.VISIBLE));
	}

	/** Sets the birthday through the date picker dialog the birthday button opens. */
	static void pickBirthday(FragmentActivity signup, int year, int month, int day) {
		signup.findViewById(R.id.btnBirthday).performClick();
		// Idling first lets the dialog fragment be added, otherwise findFragmentByTag would return
		// null.
		idle();
		DatePickerDialog picker = (DatePickerDialog) signup.getSupportFragmentManager()
				.findFragmentByTag(ESignupActivity.DATEPICKER_TAG);
		picker.onYearSelected(year);
		// The month is a zero-based Calendar constant, so Calendar.MARCH (2) later shows as "03".
		picker.onDayOfMonthSelected(year, month, day);
		picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		// Idling after done lets the chosen date reach the birthday button's text.
		idle();
	}

	// J8: the checks run in order, each with its toast, starting from an empty form.
	@Test
	public void signupChecksRunInOrder() throws Exception {
		FragmentActivity signup = Robolectric.buildActivity(ESignupActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) signup.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The real network info is kept so it can be restored, because the later checks are only
		// reached with a connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The expected order is connection, picture, email, name, password, birthday; each step
		// fills in only the field whose toast was just seen.
		assertEquals(signup.getString(R.string.no_internet), toastOf(signup, R.id.btnSignup));
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals(signup.getString(R.string.please_choose_image), toastOf(signup, R.id.btnSignup));
		pickPicture(signup);
		assertEquals(signup.getString(R.string.please_fill_in_email), toastOf(signup, R.id.btnSignup));
		type(signup, R.id.txtEmail, Backend.unique("order") + "@example.com");
		assertEquals(signup.getString(R.string.please_fill_in_name), toastOf(signup, R.id.btnSignup));
		type(signup, R.id.txtFullName, "Olga Order");
		assertEquals(signup.getString(R.string.please_fill_in_password), toastOf(signup, R.id.btnSignup));
		type(signup, R.id.txtPassword, "pw-order");
		assertEquals(signup.getString(R.string.please_choose_birthday), toastOf(signup, R.id.btnSignup));
	}

	// J8, J9: from the login screen's create-account button: a picked picture and a birthday from
	// the date picker; sign-up stores them with the name and gender, closes the login screen and
	// opens the profile step.
	@Test
	public void signupStoresUserAndOpensProfileStep() throws Exception {
		Activity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
		login.findViewById(R.id.btnCreateAccount).performClick();
		// Built from the intent the login screen started, so the sign-up screen runs as if opened
		// from login, which lets the test check that login finishes.
		final FragmentActivity signup = (FragmentActivity) Robolectric.buildActivity(ESignupActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		pickPicture(signup);
		String email = Backend.unique("signup") + "@example.com";
		type(signup, R.id.txtEmail, email);
		type(signup, R.id.txtFullName, "Sam Signup");
		type(signup, R.id.txtPassword, "pw-signup");
		pickBirthday(signup, 1990, Calendar.MARCH, 3);
		// March 3, 1990 is shown as MM/dd/yyyy and is stored in the same form on the server.
		assertEquals("03/03/1990", ((TextView) signup.findViewById(R.id.btnBirthday)).getText().toString());
		((Spinner) signup.findViewById(R.id.spinnerGender)).setSelection(1);
		idle();
		signup.findViewById(R.id.btnSignup).performClick();
		assertTrue(waitFor(() -> EProfileSignupActivity.class.getName().equals(nextStarted(signup))));
		assertTrue(login.isFinishing());

		// Looks the user up by username, which sign-up sets to the email, and takes the first
		// match.
		JSONObject user = Backend.find("_User", new JSONObject().put("username", email)).getJSONObject(0);
		assertEquals("Sam Signup", user.getString("name"));
		assertEquals("female", user.getString("gender"));
		assertEquals("03/03/1990", user.getString("birthday"));
		// The picture is stored as a Parse file reference, marked by "__type": "File".
		assertEquals("File", user.getJSONObject("profile_picture").getString("__type"));
	}

	/** The profile step of a freshly signed-up user, with the hometown typed in. */
	static Activity profileStep(String hometown) throws Exception {
		AccountJobsTest.logInNewUser(false);
		Activity profile = Robolectric.buildActivity(EProfileSignupActivity.class).setup().get();
		type(profile, R.id.editHomeTown, hometown);
		return profile;
	}

	// J10: the checks on hometown and destination, before and after the destination is geocoded.
	@Test
	public void profileChecksHometownAgainstDestination() throws Exception {
		// An empty hometown is the first thing checked.
		Activity profile = profileStep("");
		assertEquals(profile.getString(R.string.please_fill_in_a_hometown), toastOf(profile, R.id.btnContinue));
		type(profile, R.id.editHomeTown, "Oslo, Norway");
		assertEquals(profile.getString(R.string.please_fill_in_a_destination), toastOf(profile, R.id.btnContinue));
		// The same city in different case is refused before any geocoding, which shows the
		// comparison ignores case.
		type(profile, R.id.editFinalDestination, "oslo, NORWAY");
		assertTrue(toastOf(profile, R.id.btnContinue).endsWith(profile.getString(R.string.please_change)));

		// Another spelling of the same city passes the first check but not the saved city names.
		DeviceGeocoder.addresses = Arrays.asList(address("Oslo", "Oslo", "Norway"));
		// The text differs from the hometown, so it gets past the text check, but the geocoded
		// locality "Oslo" equals the city taken from "Oslo, Norway".
		type(profile, R.id.editFinalDestination, "Oslo centre");
		profile.findViewById(R.id.btnContinue).performClick();
		AlertDialog choice = destinationChoice();
		ShadowToast.reset();
		// Only one address is offered, so the positive button confirms it without checking an
		// item.
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> toast() != null));
		assertTrue(toast().contains(profile.getString(R.string.hometown_cannot_be_same_destination_city_end)));
		// The refused destination keeps the profile screen open.
		assertFalse(profile.isFinishing());
	}

	// J10: the destination is geocoded, chosen from the list and saved; the server's city columns
	// come back, and a user without agencies goes on to the agency picker.
	@Test
	public void chosenDestinationIsSavedWithItsCity() throws Exception {
		final Activity profile = profileStep("Oslo, Norway");
		// Of these three results the dialog offers two: the entry with no locality and no country
		// is dropped, so list position 1 is the "Lisboa District" address.
		DeviceGeocoder.addresses = Arrays.asList(address("Lisbon", "Lisbon", "Portugal"),
				address(null, "Nowhere", null), address(null, "Lisboa District", "Portugal"));
		type(profile, R.id.editFinalDestination, "Lisboa");
		profile.findViewById(R.id.btnContinue).performClick();
		AlertDialog choice = destinationChoice();
		assertEquals(2, choice.getListView().getCount());
		choice.getListView().setItemChecked(1, true);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> SelectAgencyActivity.class.getName().equals(nextStarted(profile))));

		JSONObject user = Backend.get("_User", ParseUser.getCurrentUser().getObjectId());
		// With no locality, the admin area stands in as the city: "Lisboa District" plus
		// "Portugal" gives "Lisboa District, Portugal".
		assertEquals("Lisboa District, Portugal", user.getString("destination"));
		assertEquals("Lisboa District", user.getString("destination_city"));
		assertEquals("Portugal", user.getString("destination_country"));
		assertEquals("Oslo", user.getString("hometown_city"));
		// The logged-in user object carries the new city locally too, not only the server record.
		assertEquals("Lisboa District", ParseUser.getCurrentUser().getString("destination_city"));
	}

	// J11: the picked range comes back as start_date/end_date and shows on the button; "empty"
	// clears it.
	@Test
	public void travelPeriodIsReturnedAndCleared() throws Exception {
		Activity profile = profileStep("Oslo, Norway");
		// Dates are compared as yyyy-MM-dd text, so the time of day in the Calendar values does
		// not matter.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		Date start = calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 5);
		Date end = calendar.getTime();

		// Both passes pick the same range; only the menu item differs, so the "empty" pass shows
		// that clearing overrides a picked range.
		for (int item : new int[] {R.id.action_travel_done, R.id.action_travel_empty}) {
			profile.findViewById(R.id.btnWhen).performClick();
			ShadowActivity.IntentForResult opened = shadowOf(profile).getNextStartedActivityForResult();
			// Built from the started intent, so the period screen sees any extras the profile
			// screen passed.
			Activity period = Robolectric.buildActivity(ETravelPeriodActivity.class, opened.intent).setup().get();
			CalendarPickerView picker = (CalendarPickerView) period.findViewById(R.id.calendar_view);
			picker.selectDate(start);
			picker.selectDate(end);
			shadowOf(period).clickMenuItem(item);
			assertTrue(period.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(period).getResultCode());
			Intent result = shadowOf(period).getResultIntent();
			// The result goes back against the intent that opened the screen, which is how the
			// profile screen gets it in onActivityResult.
			shadowOf(profile).receiveResult(opened.intent, Activity.RESULT_OK, result);
			String shown = ((TextView) profile.findViewById(R.id.btnWhen)).getText().toString();
			if (item == R.id.action_travel_done) {
				assertEquals(day.format(start), day.format((Date) result.getSerializableExtra("start_date")));
				assertEquals(day.format(end), day.format((Date) result.getSerializableExtra("end_date")));
				// For example, a start of 2030-01-11 and an end of 2030-01-16 show as "2030-01-11
				// - 2030-01-16".
				assertEquals(day.format(start) + " - " + day.format(end), shown);
			} else {
				assertEquals("Travel period", shown);
			}
		}
	}

	// J12: the agencies come from the backend; both chosen ones are saved and the main screen opens.
	@Test
	public void chosenAgenciesAreSavedAndMainOpens() throws Exception {
		String prefix = Backend.unique("Agency ");
		String out = Backend.create("Agency", new JSONObject().put("name", prefix + " Out"));
		String in = Backend.create("Agency", new JSONObject().put("name", prefix + " In"));
		String userId = AccountJobsTest.logInNewUser(false);
		final Activity picker = Robolectric.buildActivity(SelectAgencyActivity.class).setup().get();
		final Spinner sending = (Spinner) picker.findViewById(R.id.spinnerSendingAgency);
		Spinner receiving = (Spinner) picker.findViewById(R.id.spinnerReceivingAgency);
		// More than two items means the default entry plus at least the two agencies just created
		// have loaded.
		assertTrue(waitFor(() -> sending.getAdapter() != null && sending.getCount() > 2));
		assertEquals(picker.getString(R.string.default_agency_notinthelist), sending.getItemAtPosition(0));
		// Position 0 is the "not in the list" entry, so the search starts at 1; the receiving
		// spinner is read at the same positions, which assumes both list the agencies in the same
		// order.
		for (int i = 1; i < sending.getCount(); i++) {
			if (sending.getItemAtPosition(i).equals(prefix + " Out")) {
				sending.setSelection(i);
			} else if (receiving.getItemAtPosition(i).equals(prefix + " In")) {
				receiving.setSelection(i);
			}
		}
		// Idling lets the spinners' selection listeners run before the save button is clicked.
		idle();
		picker.findViewById(R.id.btnLogin).performClick();
		assertTrue(waitFor(() -> EMainActivity.class.getName().equals(nextStarted(picker))));
		JSONObject user = Backend.get("_User", userId);
		// The agencies are saved as the object ids Backend.create returned.
		assertEquals(out, user.getString("agency_out"));
		assertEquals(in, user.getString("agency_in"));
	}
}
