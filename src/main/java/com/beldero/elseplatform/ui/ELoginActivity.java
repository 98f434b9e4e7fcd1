/*
 * Signs a user in either with Facebook through ParseFacebookUtils or with email and password
 * through ParseUser, and also offers password reset and sign-up. Both login paths show a progress
 * dialog, then send a new user to EProfileSignupActivity and a returning user through goToMain;
 * both routes save installation and user data first. goToMain picks the next screen from
 * configuration and stored flags: agency selection, the invite-friends screen shown once, or
 * EMainActivity. Each of those choices finishes this activity. A user already cached by the SDK
 * skips the form in onCreate, and a local Login-Finish broadcast closes the activity from
 * elsewhere.
 */
package com.beldero.elseplatform.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.beldero.elseplatform.EConfiguration;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.base.EBaseActivity;
import com.beldero.elseplatform.ui.fragment.EInviteFriendsFragment;
import com.beldero.elseplatform.ui.view.EHeaderTextView;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Prefs;
import com.beldero.elseplatform.util.Typefaces;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;

import java.util.Arrays;

@SuppressLint("NewApi")
public class ELoginActivity extends EBaseActivity {

    protected static final String TAG = "ELoginActivity";
    private EditText mTxtEmail, mTxtPassword;

    private Button mLoginButton;

    /**
     * Finishes the activity when a Login-Finish broadcast arrives through LocalBroadcastManager,
     * so other screens can close the login screen.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "FINISH LOGIN ACTIVITY!!");
            finish();
        }
    };

    /**
     * Starts this activity from any Context with a plain intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ELoginActivity.class);
        context.startActivity(intent);
    }

    private final View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fbLogin();
        }
    };

    private final View.OnClickListener termsOfUseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://www.terms-site.example/pdf/TERMS-OF-USE.pdf"));
            startActivity(i);
        }
    };

    private final View.OnClickListener userLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginUser();
        }
    };

    private final View.OnClickListener createAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            createAccount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        mLoginButton = (Button) findViewById(R.id.btnFacebookLogin);
        mLoginButton.setOnClickListener(loginListener);
        mLoginButton.setTypeface(Typefaces.get(this,
                this.getResources().getString(R.string.font_regular)));
        Typeface fontTypeSpace = Typefaces.get(this,
                getResources().getString(R.string.font_regular));
        Button btnFacebookLogin = (Button) findViewById(R.id.btnFacebookLogin);
        btnFacebookLogin.setTypeface(fontTypeSpace);
        mTxtPassword = (EditText) findViewById(R.id.txtPassword);
        mTxtPassword.setTypeface(fontTypeSpace);
        mTxtEmail = (EditText) findViewById(R.id.txtEmail);
        mTxtEmail.setTypeface(fontTypeSpace);

        Button btnTermsOfUse = (Button) findViewById(R.id.btnTermsOfUse);
        btnTermsOfUse.setTypeface(fontTypeSpace);
        btnTermsOfUse.setOnClickListener(termsOfUseListener);

        View btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(userLoginListener);

        Button btnCreateAccount = (Button) findViewById(R.id.btnCreateAccount);
        btnCreateAccount.setTypeface(fontTypeSpace);
        btnCreateAccount.setOnClickListener(createAccountListener);

        // A cached session skips the form: a non-Facebook user goes straight on, but a Facebook
        // user does so only while the account is still linked to Facebook.
        ElseUser currentUser = ElseUser.getCurrentUser();
        if (currentUser != null) {
            boolean isFacebookUser = currentUser.isFacebookUser();
            if (!isFacebookUser || ParseFacebookUtils.isLinked(currentUser)) {
                // goToMain finishes the activity in each of its branches, yet onCreate keeps
                // running, so the listeners and the broadcast receiver below are still set up and
                // onDestroy can unregister the receiver.
                goToMain();
            }
        }

        ImageButton btnForgetPassword = (ImageButton) findViewById(R.id.btnForgetPassword);
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter("Login-Finish"));

        // The one-time redirect alert is shown only when the application name equals one specific
        // name, ignoring case.
        if (EUtils.getApplicationName(this).equalsIgnoreCase("Loka Social")) {
            showLokaAlert();
        }
    }

    /**
     * Builds a dialog from forgetpassword_layout. Send asks Parse to email a reset for whatever
     * was typed and reports success or the error message in a toast; Cancel only closes the
     * dialog.
     */
    private void forgotPassword() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.forgetpassword_layout, null);

        EHeaderTextView txtHeader = (EHeaderTextView) view.findViewById(R.id.txtHeader);
        txtHeader.setHeaderLetterSpacing(getResources().getInteger(R.integer.letter_spacing));
        txtHeader.setText(getResources().getString(R.string.header_forget_password));

        final EditText txtReplyMessage = (EditText) view.findViewById(R.id.txtReplyMessage);
        txtReplyMessage.setHintTextColor(getResources().getColor(R.color.fields_text_color));
        txtReplyMessage.setTypeface(Typefaces.get(this,
                this.getResources().getString(R.string.font_regular)));

        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String email = txtReplyMessage.getText().toString();
                        // The text is sent as typed, with no local check; any failure arrives in
                        // done as a non-null exception.
                        ElseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Toast.makeText(ELoginActivity.this, "Password has been sent!", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(ELoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    private void showLokaAlert() {
        // The flag is saved before the dialog is shown, so the alert appears at most once while
        // stored preferences are kept, even if it is dismissed.
        if (!Prefs.getBooleanValue(this, Prefs.LOKA_STARTUP_ALERT_SHOWED)) {
            Prefs.saveBooleanValue(this, true, Prefs.LOKA_STARTUP_ALERT_SHOWED);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.are_you_in_the_right_app)
                    .setMessage(R.string.meet_loka_travellers)
                    .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Open launches an external viewer for a fixed address; the negative
                            // button only dismisses the dialog.
                            String url = "http://collective.partner-app.example";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    }).setNegativeButton(R.string.stay_here, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a broadcast sent after destruction no longer
        // reaches this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    private void createAccount() {
        Intent intent = new Intent(this, ESignupActivity.class);
        this.startActivity(intent);
    }

    /**
     * Without network this only shows a toast. Otherwise it requests the birthday, location, email
     * and about-me permissions and reports the result to the callback.
     */
    private void fbLogin() {
        if (!EUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            ParseFacebookUtils.logIn(Arrays.asList("user_birthday",
                            "user_location", "email", "user_about_me"), this,
                    new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException err) {
                            // The dialog is dismissed only if it is still showing, since it may
                            // already be closed when the callback arrives.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // A null user covers both a cancelled and a failed login; logging out
                            // clears any partial session so that onCreate will not treat it as
                            // signed in next time.
                            if (user == null) {
                                Log.d("Else", "Uh oh. The user cancelled the Facebook login " + Log.getStackTraceString(err));
                                ParseUser.logOut();
                            } else if (user.isNew()) {
                                Log.d("Else",
                                        "User signed up and logged in through Facebook!");
                                goToProfileSignup();
                            } else {
                                Log.d("Else", "User logged in through Facebook!");
                                goToMain();
                            }
                        }
                    });
        }
    }

    private void loginUser() {
        if (!EUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            // The email field's text is used as the Parse username.
            ParseUser.logInInBackground(mTxtEmail.getText().toString(), mTxtPassword.getText().toString(), new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException err) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (user == null) {

                        // On failure, err carries the reason shown in the toast.
                        Toast.makeText(ELoginActivity.this, "ERROR: " + err.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        ParseUser.logOut();
                    } else if (user.isNew()) {
                        Log.d("Else", "User signed up and logged!");
                        goToProfileSignup();
                    } else {
                        Log.d("Else", "User logged in!");
                        goToMain();
                    }
                }
            });
        }
    }

    /**
     * Saves data, opens profile sign-up with no transition animation, and finishes login so Back
     * does not return here.
     */
    private void goToProfileSignup() {
        saveUserData();
        Intent intent = new Intent(this, EProfileSignupActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Links the push installation to the current user and to the device ANDROID_ID, and records
     * the app name on the user. Both saves run in the background and are not awaited.
     */
    private void saveUserData() {
        ParseInstallation.getCurrentInstallation().put("user", ParseUser.getCurrentUser());
        ParseInstallation.getCurrentInstallation().put("androidId",
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d(TAG, "save installation ok");
                    // The push subscription is made only after the installation save succeeds; a
                    // failed save is only logged.
                    ParsePush.subscribeInBackground("");
                } else {
                    Log.e(TAG, "save installation failed - " + e.getMessage());
                }
            }
        });

        // Requires a logged-in current user of the ElseUser subclass; otherwise the cast or the
        // call fails.
        ElseUser currentUser = (ElseUser) ParseUser.getCurrentUser();
        currentUser.setActiveAppName(EUtils.getApplicationName(this));
        currentUser.saveInBackground();
    }

    private void onOpenTellYourFriends() {
        Intent intent = new Intent(this, EInviteFriendsActivity.class);
        intent.putExtra(EInviteFriendsFragment.NAVIGATE_MAIN, true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        // finish does not stop this method, so the flag is still saved, and
        // tellYourFriendsOrOpenMain skips this screen on later logins.
        Prefs.saveBooleanValue(this, true, Prefs.ELSE_TELL_FRIENDS_SHOWED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Facebook login result back to ParseFacebookUtils, which completes the logIn
        // started in fbLogin and runs its callback.
        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
    }

    private void goToMain() {
        Log.e("Login", "start main!");

        saveUserData();

        // Password-protected apps skip the invite screen. Those also configured with in and out
        // agencies must have both agencies set before main opens.
        boolean isOnePlaceApp = EConfiguration
                .isPasswordProtectedApplication(this);

        if (isOnePlaceApp) {
            boolean hasInOutAgencies = EConfiguration.hasInOutAgencies(this);
            if (hasInOutAgencies) {
                checkAgency();
            } else {
                openMain();
            }
        } else {
            tellYourFriendsOrOpenMain();
        }
    }

    private void checkAgency() {
        ElseUser user = ElseUser.getCurrentUser();
        // Either agency missing sends the user to SelectAgencyActivity; an in-agency with no
        // out-agency still counts as missing.
        if (user.getAgencyIn() == null || user.getAgencyOut() == null) {
            Log.e(TAG, "select agency!");
            Intent intent = new Intent(this, SelectAgencyActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            openMain();
        }
    }

    /**
     * Shows the invite-friends screen once, tracked by ELSE_TELL_FRIENDS_SHOWED, and opens main on
     * every later login.
     */
    private void tellYourFriendsOrOpenMain() {
        boolean showed = Prefs.getBooleanValue(this,
                Prefs.ELSE_TELL_FRIENDS_SHOWED);

        if (!showed) {
            onOpenTellYourFriends();
        } else {
            openMain();
        }
    }

    /**
     * Every route to main ends here, and finishing login keeps it off the back stack.
     */
    private void openMain() {
        Intent intent = new Intent(this, EMainActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
