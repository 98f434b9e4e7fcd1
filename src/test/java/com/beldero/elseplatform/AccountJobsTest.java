package com.beldero.elseplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.beldero.elseplatform.ui.ELoginActivity;
import com.beldero.elseplatform.ui.EMainActivity;
import com.beldero.elseplatform.ui.EPasswordActivity;
import com.beldero.elseplatform.ui.ESignupActivity;
import com.beldero.elseplatform.ui.SelectAgencyActivity;
import com.beldero.elseplatform.ui.StartActivity;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J1–J7: start routing, access-code gate, email login, staying logged in, forgot password, Facebook, links. */
public class AccountJobsTest extends AppTestCase {

	/** Name of the activity the given one has started last, or null. */
	static String nextStarted(Activity activity) {
		Intent next = shadowOf(activity).peekNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}

	/** A user stored on the backend and logged in on this device; agencies set when asked. */
	static String logInNewUser(boolean withAgencies) throws Exception {
		String email = Backend.unique("acc") + "@example.com";
		JSONObject fields = new JSONObject().put("name", "Tess Tester");
		if (withAgencies) {
			fields.put("agency_out", "a1").put("agency_in", "a2");
		}
		String id = Backend.signUp(email, "pw-123", fields);
		ParseUser.logIn(email, "pw-123");
		return id;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	// J1: a logged-out user is led from the launcher to the access-code screen.
	@Test
	public void launcherLeadsLoggedOutUserToAccessCode() throws Exception {
		ParseUser.logOut();
		assertTrue(start(launcherIntent()) instanceof EPasswordActivity);
	}

	// J1, J4: a logged-in user goes straight on from the launcher and from the login screen.
	@Test
	public void loggedInUserGoesStraightToMain() throws Exception {
		logInNewUser(true);
		Activity launcher = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
		assertEquals(EMainActivity.class.getName(), nextStarted(launcher));
		assertTrue(launcher.isFinishing());
		Activity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
		assertEquals(EMainActivity.class.getName(), nextStarted(login));
	}

	// J2: a stored code opens the login screen once and is marked used; the second time it is refused.
	@Test
	public void accessCodeIsAcceptedOnceThenRefused() throws Exception {
		String code = Backend.unique("code-");
		String id = Backend.create("AccessCode", new JSONObject().put("code", code).put("used", false));
		for (int attempt = 0; attempt < 2; attempt++) {
			final Activity gate = start(launcherIntent());
			((EditText) gate.findViewById(R.id.txtPassword)).setText(code);
			ShadowToast.reset();
			gate.findViewById(R.id.btnLogin).performClick();
			if (attempt == 0) {
				assertTrue(waitFor(() -> ELoginActivity.class.getName().equals(nextStarted(gate))));
				assertTrue(gate.isFinishing());
				assertTrue(Backend.get("AccessCode", id).getBoolean("used"));
				shadowOf(gate).getNextStartedActivity();
			} else {
				assertTrue(waitFor(() -> toast() != null));
				assertEquals(gate.getString(R.string.password_not_valid_or_already_used), toast());
				assertNull(nextStarted(gate));
			}
		}
	}

	// J3: a wrong password shows the server's error; the right one logs in, ties the installation
	// to the user and, with no agencies yet, opens the agency picker.
	@Test
	public void emailLoginShowsErrorThenLogsIn() throws Exception {
		String email = Backend.unique("login") + "@example.com";
		String id = Backend.signUp(email, "right-pw", new JSONObject().put("name", "Lou Login"));
		final Activity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtEmail)).setText(email);
		((EditText) login.findViewById(R.id.txtPassword)).setText("wrong-pw");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(waitFor(() -> toast() != null));
		assertEquals("ERROR: Invalid username/password.", toast());
		assertNull(ParseUser.getCurrentUser());

		((EditText) login.findViewById(R.id.txtPassword)).setText("right-pw");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(waitFor(() -> SelectAgencyActivity.class.getName().equals(nextStarted(login))));
		assertTrue(login.isFinishing());
		assertEquals(id, ParseUser.getCurrentUser().getObjectId());
		JSONObject pointer = Backend.pointer("_User", id);
		assertTrue(waitFor(() -> Backend.find("_Installation", new JSONObject().put("user", pointer)).length() == 1));
	}

	// J3, J6: without a network neither login starts; with one, the Facebook stand-in's failure
	// leaves the user logged out on the login screen.
	@Test
	public void loginNeedsNetworkAndFacebookFailureStaysOnLogin() throws Exception {
		final Activity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
		login.findViewById(R.id.btnFacebookLogin).performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(ParseUser.getCurrentUser());
		assertFalse(login.isFinishing());
		assertNull(nextStarted(login));

		noNetwork();
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.no_internet), toast());
		ShadowToast.reset();
		login.findViewById(R.id.btnFacebookLogin).performClick();
		assertEquals(login.getString(R.string.no_internet), toast());
	}

	// J5: the reset mail is sent by the server; an empty address gets the server's error.
	@Test
	public void forgotPasswordSendsResetMail() throws Exception {
		String email = Backend.unique("forgot") + "@example.com";
		Backend.signUp(email, "pw-forgot", null);
		Activity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
		for (String typed : new String[] {"", email}) {
			ShadowToast.reset();
			login.findViewById(R.id.btnForgetPassword).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.txtReplyMessage)).setText(typed);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(waitFor(() -> toast() != null));
			assertEquals(typed.isEmpty() ? "you must provide an email" : "Password has been sent!", toast());
		}
		boolean mailed = false;
		for (JSONObject mail : Backend.mails()) {
			mailed |= mail.toString().contains(email);
		}
		assertTrue(mailed);
	}

	// J7: the terms open in the browser, create account opens the sign-up screen.
	@Test
	public void loginScreenLinksOpenTermsAndSignup() throws Exception {
		Activity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
		login.findViewById(R.id.btnTermsOfUse).performClick();
		Intent terms = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertTrue(terms.getData().toString().startsWith("http"));
		login.findViewById(R.id.btnCreateAccount).performClick();
		assertEquals(ESignupActivity.class.getName(), nextStarted(login));
	}
}
