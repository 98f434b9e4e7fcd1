/*
 * Runs the sign-up screen: it collects name, email, password, birthday, gender, a profile picture
 * and, when the configuration enables them, three address fields. A tap on the picture goes
 * through ImageChooserManager, whose result comes back in onActivityResult and then in
 * onImageChosen or onError. The chosen picture is kept in mProfilePictureFile. signup() checks
 * every required input, uploads the picture, and only then creates the ElseUser. After a
 * successful sign-up, goToProfileSignup links the device installation to the new user and moves on
 * to the profile step. The progress bar and the "choose picture" label are shown and hidden by
 * several of these callbacks, so they must stay consistent across them.
 */
package com.beldero.elseplatform.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beldero.elseplatform.EConfiguration;
import com.beldero.elseplatform.Enums;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.adapter.SpinnerAdapter;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.view.EHeaderTextView;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Typefaces;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the date picker's listener for the birthday and as the image chooser's listener for the
 * profile picture.
 */
public class ESignupActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener, ImageChooserListener {

    public static final String DATEPICKER_TAG = "datepicker";

    protected static final String TAG = "ESignupActivity";

    private EditText mTxtFullName;
    private EditText mTxtEmail;
    private EditText mTxtPassword;

    private EditText mStreetNumber;
    private EditText mZipCode;
    private EditText mCountry;

    /**
     * The picture view doubles as the button that opens the chooser; once an image is chosen it
     * shows the image's small thumbnail.
     */
    private ImageView mBtnChoosePicture;
    private ProgressBar pbar;
    private TextView txtChoosePicture;

    private Button mBtnBirthday;
    /**
     * Stays null until the gender spinner reports a selection; after that it holds the value from
     * search_gender_values at the selected position, not the label shown to the user.
     */
    private String mGender;

    /**
     * Stays null until an image has been read successfully. signup() refuses to run without it,
     * and it is uploaded before the user record is created.
     */
    private ParseFile mProfilePictureFile;

    private ImageChooserManager imageChooserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
        // A boolean resource decides whether the background image appears, so builds can differ
        // without changing the layout.
        imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE : View.GONE);

        ImageButton btnHeaderBack = (ImageButton) findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pbar = (ProgressBar) findViewById(R.id.progressBarLoadingImage);
        pbar.setVisibility(View.GONE);
        txtChoosePicture = (TextView) findViewById(R.id.txtChoosePicture);

        txtChoosePicture.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));

        EHeaderTextView txtHeader = (EHeaderTextView) findViewById(R.id.txtHeader);
        txtHeader.setHeaderLetterSpacing(getResources().getInteger(R.integer.letter_spacing));
        txtHeader.setText(getResources().getString(R.string.header_signup));

        mBtnChoosePicture = (ImageView) findViewById(R.id.btnChoosePicture);
        mBtnChoosePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePicture();
            }
        });

        Button btnSignup = (Button) findViewById(R.id.btnSignup);
        btnSignup.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });

        mTxtFullName = (EditText) findViewById(R.id.txtFullName);
        mTxtFullName.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
        mTxtFullName.setHintTextColor(getResources().getColor(R.color.fields_text_color));

        mTxtEmail = (EditText) findViewById(R.id.txtEmail);
        mTxtEmail.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
        mTxtEmail.setHintTextColor(getResources().getColor(R.color.fields_text_color));

        mTxtPassword = (EditText) findViewById(R.id.txtPassword);
        mTxtPassword.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
        mTxtPassword.setHintTextColor(getResources().getColor(R.color.fields_text_color));

        // The address fields are looked up and shown only under this condition; otherwise the
        // three fields stay null, and signup() reads them only under the same check.
        if (EConfiguration.hasExtraAddressFields(this)) {

            mStreetNumber = (EditText) findViewById(R.id.txtStreetNumber);
            mStreetNumber.setVisibility(View.VISIBLE);
            mStreetNumber.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
            mStreetNumber.setHintTextColor(getResources().getColor(R.color.fields_text_color));

            mZipCode = (EditText) findViewById(R.id.txtZipcode);
            mZipCode.setVisibility(View.VISIBLE);
            mZipCode.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
            mZipCode.setHintTextColor(getResources().getColor(R.color.fields_text_color));

            mCountry = (EditText) findViewById(R.id.txtCountry);
            mCountry.setVisibility(View.VISIBLE);
            mCountry.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
            mCountry.setHintTextColor(getResources().getColor(R.color.fields_text_color));
        }

        // Labels come from signup_gender, but the stored value comes from search_gender_values at
        // the same index. The two arrays must therefore match in length and order: position 1 in
        // one must mean position 1 in the other.
        SpinnerAdapter adapterGender = new SpinnerAdapter(this, R.layout.spinner_dropdown_layout, R.array.signup_gender);
        final String[] searchGenderValues = getResources().getStringArray(R.array.search_gender_values);
        Spinner spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        spinnerGender.setAdapter(adapterGender);
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mGender = searchGenderValues[pos];
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mBtnBirthday = (Button) findViewById(R.id.btnBirthday);
        mBtnBirthday.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
        mBtnBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateDialog();
            }
        });

        // 291 is the image chooser's request code for picking a picture
        imageChooserManager = new ImageChooserManager(this, 291, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 291 and 294 are the image chooser's pick and capture request codes
        if (resultCode == RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            imageChooserManager.submit(requestCode, data);
        } else {
            pbar.setVisibility(View.GONE);
            txtChoosePicture.setVisibility(mProfilePictureFile == null ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Shows the progress bar before opening the chooser; if choose() throws, the error is shown
     * as the chooser's own errors are.
     */
    private void choosePicture() {

        // The progress bar is shown before choose() so the user sees activity while the chooser
        // opens. Routing an exception through onError hides the bar again and shows the prompt.
        try {
            pbar.setVisibility(View.VISIBLE);
            txtChoosePicture.setVisibility(View.GONE);
            imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // The chooser can report from another thread, so view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                pbar.setVisibility(View.GONE);
                txtChoosePicture.setVisibility(View.GONE);

                if (image != null) {
                    File file = new File(image.getFileThumbnailSmall());
                    mBtnChoosePicture.setImageURI(Uri.parse(file.toString()));
                    try {
                        // The small thumbnail's bytes become the upload, named profile.jpg. If
                        // reading fails, mProfilePictureFile keeps its earlier value, which is
                        // null on a first attempt, and signup() will then ask for an image.
                        mProfilePictureFile = new ParseFile("profile.jpg", EUtils.readFile(file));
                        Log.e(TAG, "imageFile " + mProfilePictureFile);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbar.setVisibility(View.GONE);
                txtChoosePicture.setVisibility(View.VISIBLE);

                Toast.makeText(ESignupActivity.this, reason, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void signup() {

        // Checks run in a fixed order: network, picture, email, name, password, birthday, gender.
        // The first failure shows its message and stops, so the user sees only one problem at a
        // time.
        if (!EUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        if (mProfilePictureFile == null) {
            Toast.makeText(this, R.string.please_choose_image, Toast.LENGTH_SHORT).show();
            return;
        }

        final String email = mTxtEmail.getText().toString();
        if (email.isEmpty()) {
            Toast.makeText(this, R.string.please_fill_in_email, Toast.LENGTH_SHORT).show();
            return;
        }
        final String name = mTxtFullName.getText().toString();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.please_fill_in_name, Toast.LENGTH_SHORT).show();
            return;
        }

        String password = mTxtPassword.getText().toString();
        if (password.isEmpty()) {
            Toast.makeText(this, R.string.please_fill_in_password, Toast.LENGTH_SHORT).show();
            return;
        }

        // The birthday is read back from the button text, which onDateSet fills with an MM/dd/yyyy
        // string.
        final String birthday = mBtnBirthday.getText().toString();
        if (birthday.isEmpty()) {
            Toast.makeText(this, R.string.please_choose_birthday, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mGender == null) {
            Toast.makeText(this, R.string.please_choose_gender, Toast.LENGTH_SHORT).show();
            return;
        }

        final ElseUser user = new ElseUser();
        // The email serves as both username and email, so signing in later uses the email address.
        user.setUsername(email);
        user.setName(name);
        user.setPassword(password);
        user.setEmail(email);
        // The travel state is stored as the enum's ordinal, so reordering Enums.TravelState would
        // change what existing and new records mean.
        user.setTravelStatus(Enums.TravelState.I_WILL.ordinal());
        user.setAvailable(true);
        user.setBirthday(birthday);
        user.setGender(mGender);
        user.setNormalRegister(true);
        user.setProfilePicture(mProfilePictureFile);
        user.setActiveAppName(EUtils.getApplicationName(this));

        // In a password-protected application, new accounts start locked.
        if (EConfiguration.isPasswordProtectedApplication(this)) {
            user.setLocked(true);
        }

        // Save extra address fields if needed.
        if (EConfiguration.hasExtraAddressFields(this)) {
            final String zipcode = mZipCode.getText().toString();
            final String streetAndNumber = mStreetNumber.getText().toString();
            final String country = mCountry.getText().toString();
            user.setZipcode(zipcode);
            user.setStreetAndNumber(streetAndNumber);
            user.setCountry(country);
        }

        // The dialog is dismissed on every path through the callbacks below: a failed upload, or
        // either outcome of the sign-up.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.creating_Account));
        progressDialog.show();

        // Sign-up starts only after the picture upload succeeds. If the upload fails, no user is
        // created and the error is shown instead.
        mProfilePictureFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    progressDialog.dismiss();
                    EUtils.showErrorToast(ESignupActivity.this, e);
                } else {
                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            progressDialog.dismiss();

                            if (e != null) {
                                EUtils.showErrorToast(ESignupActivity.this, e);
                            } else {
                                goToProfileSignup();
                            }
                        }
                    });
                }
            }
        });

    }


    private void goToProfileSignup() {

        // Sends a local "Login-Finish" broadcast so that other screens in this app listening for
        // it can react to the completed sign-up.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        Intent it = new Intent("Login-Finish");
        mgr.sendBroadcast(it);

        // Associate the device with a user
        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        pi.put("user", ParseUser.getCurrentUser());
        pi.put("androidId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        // The installation save does not hold up navigation; its outcome is only logged.
        pi.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null)
                    Log.d(TAG, "save installation ok");
                else
                    Log.e(TAG, "save installation failed - " + e.getMessage());
            }
        });

        Intent intent = new Intent(ESignupActivity.this, EProfileSignupActivity.class);
        startActivity(intent);

        // Passing zero for both animations switches to the next screen with no transition.
        overridePendingTransition(0, 0);
        finish();
    }


    private void openDateDialog() {
        Calendar cal = Calendar.getInstance();

        // The picker opens on today's date.
        DatePickerDialog dpd = DatePickerDialog.newInstance(ESignupActivity.this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);

        // Limits selectable years to 1903 through the current year.
        dpd.setYearRange(1903, cal.get(Calendar.YEAR));
        dpd.show(getSupportFragmentManager(), DATEPICKER_TAG);
    }

    // for google analytics
    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // Calendar months are zero-based, so picking year 1990, month 4, day 7 gives "05/07/1990".
        // Locale.US keeps the digits and separators fixed whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        mBtnBirthday.setText(sdf.format(calendar.getTime()));
    }
}
