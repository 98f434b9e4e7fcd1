/*
 * Lets the signed-in user view and edit their profile. setupFields fills the screen's views from
 * ElseUser.getCurrentUser(), and listeners copy each choice into a field: nationality, traveller
 * type, travel period, bus tour, hostel and picture. save() checks the typed destination first. An
 * unchanged destination goes straight to saveProfile; otherwise a geocoding lookup offers a list,
 * and the chosen "city, country" string is saved. The travel period comes from
 * ETravelPeriodActivity and picked images from ImageChooserManager, both delivered through
 * onActivityResult, while the bus tour start date comes from a DatePickerDialog. The bus tour,
 * hostel, extra address and lock controls exist only in some app configurations, and saveProfile
 * reads them under the same checks that created them.
 */
package com.beldero.elseplatform.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.beldero.elseplatform.Analytics;
import com.beldero.elseplatform.EConfiguration;
import com.beldero.elseplatform.Enums;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.adapter.SpinnerAdapter;
import com.beldero.elseplatform.adapter.StringSpinnerAdapter;
import com.beldero.elseplatform.data.EBusTour;
import com.beldero.elseplatform.data.EHostel;
import com.beldero.elseplatform.helper.EMapDataManager;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.base.BaseLogeableActivity;
import com.beldero.elseplatform.ui.view.EHeaderTextView;
import com.beldero.elseplatform.util.Consts;
import com.beldero.elseplatform.util.DownloadDestinationsTask;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Typefaces;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the date picker's listener for the bus tour start date and as the image chooser's
 * listener for the avatar; both callbacks only update fields that saveProfile reads later.
 */
public class EProfileActivity extends BaseLogeableActivity implements DatePickerDialog.OnDateSetListener, ImageChooserListener{

	protected static final String TAG = "EProfileActivity";

	public static final String DATEPICKER_TAG = "datepicker";
	/**
	 * Travel period, either loaded from the profile or returned by ETravelPeriodActivity.
	 * saveProfile treats it as set only when both dates are non-null; otherwise it stores the
	 * I_WILL status and removes both dates from the user.
	 */
	private Date startDate, endDate;

	/**
	 * Assigned only in setupGreyhound, so it stays null in other app configurations; showBusTours
	 * must not run before that setup.
	 */
	private Spinner mSpinnerGreyhoundBusTour;
	/**
	 * Assigned only in setupHostelGuru; showHostels depends on it, just as showBusTours depends on
	 * the bus tour spinner.
	 */
	private Spinner mSpinnerHostelGuruHostel;
	private ListView mInviteFriendListView;
	/**
	 * Stays null until the nationality spinner reports a selection; saveProfile skips a null
	 * value, which leaves the stored nationality untouched.
	 */
	private String mNationality;
	/**
	 * Selected traveller type. When a default traveller type is configured, saveProfile overwrites
	 * this field with the default before it is used.
	 */
	private String mWhatAreYou;
	// null means that user doesn't want to select a bus tour 
	private String mBusTour;
	/**
	 * Selected hostel name. Null means the default "no hostel" entry was chosen, and saveProfile
	 * then stores an explicit null.
	 */
	private String mHostel;

	private CheckBox btnAvailability;

	private Button mBtnGreyhoundBusTourStartDate;
	/**
	 * Bus tour start date. It is cleared when the "no bus tour" entry is picked and saved as an
	 * explicit null when absent.
	 */
	private Date mBusTourStartDate;
	
	private ImageView mAvatar;
	
	/**
	 * Upload file built from the last picked image. When it is non-null, saveProfile must upload
	 * it before saving the user, because the user record refers to it.
	 */
	private ParseFile mProfilePictureFile;
	private ImageChooserManager imageChooserManager;
	
	private EditText mStreetNumber;
	private EditText mZipCode;
	private EditText mCountry;
	
	/**
	 * The save button goes through save(), so a changed destination is geocoded and confirmed
	 * before anything is written.
	 */
	private final View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			save();
		}
	};
	/**
	 * Opens the travel period screen; its result comes back in onActivityResult under request code
	 * 10.
	 */
	private final View.OnClickListener whenListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openRangeDialog();
		}

	};
	private Switch mSwitchPasswordProtected;
	
	/**
	 * Shows the picked image's small thumbnail and reads its bytes into a ParseFile named
	 * "profile.jpg". The work is posted with runOnUiThread because it touches mAvatar. If reading
	 * fails, the preview still changes but mProfilePictureFile keeps its earlier value, so the new
	 * image is not uploaded.
	 */
	@Override
    public void onImageChosen(final ChosenImage image) {
        if(image != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	String path = image.getFileThumbnailSmall();
                	File imageFile = new File(path);
                	mAvatar.setImageURI(Uri.parse(imageFile.toString()));
                	try {
                		mProfilePictureFile = new ParseFile("profile.jpg", EUtils.readFile(imageFile));
                	} catch (IOException e) {
                		e.printStackTrace();
                	}
                }
            });
        }
    }

    /**
     * Chooser errors are shown as a long toast, posted to the UI thread just as onImageChosen
     * does.
     */
    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Toast.makeText(EProfileActivity.this, reason, Toast.LENGTH_LONG).show();
            }
        });
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);
		
		// Views and listeners are set up before the chooser exists. The avatar click handler reads
		// imageChooserManager only when tapped, by which time the next step has run.
		setupFields();
		
		// 291 is the pick-picture request; temporary files go to "myfolder"
        imageChooserManager = new ImageChooserManager(EProfileActivity.this, 291, 
        		"myfolder", true);
        // Registers this activity so that results handed to submit() in onActivityResult end up in
        // onImageChosen or onError.
        imageChooserManager.setImageChooserListener(this);
	}
	
	/**
	 * Reads the current user once and fills every view from it. Conditional sections, such as the
	 * extra address fields, bus tour, hostel and lock switch, are built only when their
	 * configuration check passes; saveProfile repeats those checks before reading the views.
	 */
	private void setupFields() {
		ElseUser currentUser = ElseUser.getCurrentUser();

		ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
		// A boolean resource decides whether the background image is shown or removed from the
		// layout.
		imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE : View.GONE);
		
		ImageButton btnHeaderBack = (ImageButton) findViewById(R.id.btnHeaderBack);

		// Back Button
		btnHeaderBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Header
		EHeaderTextView txtHeader = (EHeaderTextView) findViewById(R.id.txtHeader);
		txtHeader.setHeaderLetterSpacing(this.getResources().getInteger(R.integer.letter_spacing));
		txtHeader.setText(this.getResources().getString(R.string.header_profile));
				
		((TextView) findViewById(R.id.txtDistanceTravelled)).setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		((TextView) findViewById(R.id.txtName)).setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		((TextView) findViewById(R.id.txtName)).setText(currentUser.getName());
		
		((TextView) findViewById(R.id.txtDistanceTravelled)).setText(currentUser.getTravelledDistance() + " km");

		Button btnTellFriends = (Button) findViewById(R.id.btnTellFriends);
		btnTellFriends.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));

		btnTellFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tellYourFriends();
			}
		});
		
		Button saveBtn = (Button) findViewById(R.id.btnSave);
		saveBtn.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		saveBtn.setOnClickListener(saveListener );

		EditText txtFinalDestination = (EditText) findViewById(R.id.editFinalDestination);
		txtFinalDestination.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		txtFinalDestination.setHintTextColor(this.getResources().getColor(R.color.fields_text_color));
		String destination = currentUser.getDestination();
		// A null destination leaves the field empty, so its hint stays visible.
		if(destination != null){
			txtFinalDestination.setText(destination);
		}

		EditText txtCustomKeywords = (EditText) findViewById(R.id.editCustom);
		txtCustomKeywords.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		txtCustomKeywords.setHintTextColor(this.getResources().getColor(R.color.fields_text_color));
		String customtext = currentUser.getCustomText();
		if(customtext != null){
			txtCustomKeywords.setText(customtext);
		}
		setupWhatAreYouSpinner(currentUser);

		TextView txtExplenation = (TextView) findViewById(R.id.txtExplenation);
		txtExplenation.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));

		TextView txtExplenationCustom = (TextView) findViewById(R.id.txtExplenationCustom);
		txtExplenationCustom.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));

		btnAvailability = (CheckBox) findViewById(R.id.btnAvailability);

		btnAvailability.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		
		// Reads the "available" key directly; saveProfile writes the checkbox state back under the
		// same key.
		btnAvailability.setChecked(currentUser.getBoolean("available"));

		setupWhenButton(currentUser);

		setupNationalities(currentUser);
		
		// The address fields are bound only in this configuration. saveProfile uses the same check
		// before reading mZipCode, mStreetNumber and mCountry, which are null otherwise.
		if(EConfiguration.hasExtraAddressFields(this)) {
			setupExtraAddressFields(currentUser);
		}

		// The application name, compared case-insensitively, turns on the bus tour section;
		// saveProfile makes the same comparison before writing the bus tour keys.
		if(EUtils.getApplicationName(this).equalsIgnoreCase("Greyhound")){
			setupGreyhound();
		}

		if(EUtils.getApplicationName(this).equalsIgnoreCase("Hostel Guru")){
			setupHostelGuru();
		}
		
		RelativeLayout layoutPasswordProtected = (RelativeLayout) findViewById(R.id.layoutPasswordProtected);
		// In password-protected builds, the lock switch takes the place of the tell-friends
		// button. The switch shows the inverse of isLocked (checked means unlocked), and
		// saveProfile inverts it back.
		if(this.getResources().getBoolean(R.bool.is_password_protected_application)){
			layoutPasswordProtected.setVisibility(View.VISIBLE);
			btnTellFriends.setVisibility(View.GONE);
			mSwitchPasswordProtected = (Switch) findViewById(R.id.switchLocked);
			mSwitchPasswordProtected.setChecked(!currentUser.isLocked());
		}

		setupAvatar(currentUser);

	}
	
	/**
	 * Loads the stored picture URL into the avatar with Universal Image Loader and the shared
	 * avatar display options. Tapping the avatar starts the chooser; any exception from choose()
	 * is shown as an error toast instead of crashing the screen.
	 */
	private void setupAvatar(ElseUser currentUser) {
		mAvatar = (ImageView) findViewById(R.id.avatar);
		ImageLoader.getInstance().displayImage(currentUser.getPictureUrl(), 
				mAvatar, 
				Consts.UIL_USER_AVATAR_DISPLAY_OPTIONS);
		
		mAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
			    {
			        imageChooserManager.choose();
			    }
			    catch (Exception e)
			    {
			    	EUtils.showErrorToast(v.getContext(), e);
			    }
			}
		});
	}
	
	/**
	 * Fills the hostel spinner from the hostel list cached in EMapDataManager. When no list is
	 * cached yet, it downloads one behind a progress dialog and fills the spinner in the callback.
	 */
	private void setupHostelGuru() {

		mSpinnerHostelGuruHostel = (Spinner) findViewById(R.id.spinnerHostelGuruHostel);
		mSpinnerHostelGuruHostel.setVisibility(View.VISIBLE);

		ArrayList<EHostel> hostels = EMapDataManager.getInstance().getHostels();
		if(hostels == null){
			downloadHostels();
		} else {
			showHostels(hostels);
		}

		mSpinnerHostelGuruHostel
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				mHostel = parent.getItemAtPosition(pos).toString();
				// showHostels always puts this default label first, so picking that entry clears
				// the selection.
				if(mHostel.equalsIgnoreCase(EProfileActivity.this.getResources().getString(R.string.default_no_hostel))){
					mHostel = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Works like setupHostelGuru for bus tours and also wires the start date button, which opens a
	 * date picker whose result arrives in onDateSet.
	 */
	private void setupGreyhound() {

		mSpinnerGreyhoundBusTour = (Spinner) findViewById(R.id.spinnerGreyhoundBusTour);
		mSpinnerGreyhoundBusTour.setVisibility(View.VISIBLE);

		ArrayList<EBusTour> busTours = EMapDataManager.getInstance().getBusTours();
		if(busTours == null){
			downloadBusTours();
		} else {
			showBusTours(busTours);
		}

		mSpinnerGreyhoundBusTour
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				mBusTour = parent.getItemAtPosition(pos).toString();
				// Choosing "no bus tour" also clears the start date and resets the button label.
				// Choosing a real tour keeps whatever date was already set.
				if(mBusTour.equalsIgnoreCase(EProfileActivity.this.getResources().getString(R.string.default_no_bustour))){
					mBusTour = null;
					setupBusTourStartDate(null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mBtnGreyhoundBusTourStartDate = (Button) findViewById(R.id.btnGreyhoundBusTourStartDate);
		mBtnGreyhoundBusTourStartDate.setVisibility(View.VISIBLE);
		mBtnGreyhoundBusTourStartDate.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		mBtnGreyhoundBusTourStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDateDialog();
			}

		});

		// Preloads the start date stored in the profile; when it is null, the button keeps its
		// layout text.
		mBusTourStartDate = ElseUser.getCurrentUser().getBusTourStartDate();
		if(mBusTourStartDate != null){
			// Formats the date as month/day/year in the US locale, the same format
			// setupBusTourStartDate uses later.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			mBtnGreyhoundBusTourStartDate.setText(dateFormat.format(mBusTourStartDate));
		}
	}
	
	/**
	 * Shows the three extra address fields and fills them from the profile. saveProfile reads
	 * these fields back only under the same configuration check.
	 */
	private void setupExtraAddressFields(ElseUser currentUser) {
		mStreetNumber = (EditText) findViewById(R.id.txtStreetNumber);
		mStreetNumber.setVisibility(View.VISIBLE);
		mStreetNumber.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		mStreetNumber.setHintTextColor(this.getResources().getColor(R.color.fields_text_color));
		mStreetNumber.setText(currentUser.getStreetAndNumber());
		
		mZipCode = (EditText) findViewById(R.id.txtZipcode);
		mZipCode.setVisibility(View.VISIBLE);
		mZipCode.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		mZipCode.setHintTextColor(this.getResources().getColor(R.color.fields_text_color));
		mZipCode.setText(currentUser.getZipcode());
		
		mCountry = (EditText) findViewById(R.id.txtCountry);
		mCountry.setVisibility(View.VISIBLE);
		mCountry.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));
		mCountry.setHintTextColor(this.getResources().getColor(R.color.fields_text_color));
		mCountry.setText(currentUser.getCountry());
		
	}

	/**
	 * Fills the nationality spinner from EUtils.nationalitiesList and preselects the stored
	 * nationality by a case-insensitive match.
	 */
	private void setupNationalities(ElseUser currentUser) {
		String[] nationalities = EUtils.nationalitiesList(this, false);

		Spinner spinnerNationality = (Spinner) findViewById(R.id.spinnerNationality);
		SpinnerAdapter nationalityAdapter = new SpinnerAdapter(this, R.layout.spinner_dropdown_layout, nationalities);
		nationalityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		spinnerNationality.setAdapter(nationalityAdapter);

		if(currentUser.getNationality() != null) {
			int selectedPosition = 0;
			// The loop never breaks, so when names repeat the last match wins. When nothing
			// matches, position 0 is selected; for example, a stored "german" selects the entry
			// "German".
			for (int i = 0; i < nationalities.length; i++) {
				String profileNationality = nationalities[i];
				if (profileNationality.equalsIgnoreCase(currentUser.getNationality())) {
					selectedPosition = i;
				}
			}
			spinnerNationality.setSelection(selectedPosition);
		}

		spinnerNationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				mNationality = parent.getItemAtPosition(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * The button shows the stored period as "yyyy-MM-dd - yyyy-MM-dd" only when both dates exist.
	 * Otherwise it keeps its layout text, and startDate and endDate stay null.
	 */
	private void setupWhenButton(ElseUser currentUser) {
		Button whenBtn = (Button) findViewById(R.id.btnWhen);

		whenBtn.setTypeface(Typefaces.get(this,
				this.getResources().getString(R.string.font_regular)));

		whenBtn.setOnClickListener(whenListener );

		Date travelStartDate = currentUser.getTravelStartDate();
		Date travelEndDate = currentUser.getTravelEndDate();

		if(travelStartDate != null && travelEndDate != null){
			startDate = travelStartDate;
			endDate = travelEndDate;
			Log.e(TAG, "start " + startDate + " endDate " + endDate);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

			whenBtn.setText(formatter.format(startDate) + 
					" - " + formatter.format(endDate));
			whenBtn.setTextColor(this.getResources().getColor(R.color.fields_text_color));
		}
	}

	/**
	 * When a default traveller type is configured, the spinner is hidden and saveProfile uses the
	 * default. Otherwise the choices come from the search_type_profile array, and the stored type
	 * is preselected by a case-insensitive match, falling back to position 0.
	 */
	private void setupWhatAreYouSpinner(ElseUser currentUser) {
		Spinner spinnerWhatAreYou = (Spinner) findViewById(R.id.spinnerWhat);
		// if no default traveller type then get it from the Spinner
		if(EConfiguration.getDefaultTravellerType(this) == null) {
			SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.spinner_dropdown_layout, R.array.search_type_profile);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
			spinnerWhatAreYou.setAdapter(adapter);

			String[] profileTravelTypes = getResources().getStringArray(R.array.search_type_profile);
			if(currentUser.getTravelType() != null) {
				int selectedPosition = 0;
				for (int i = 0; i < profileTravelTypes.length; i++) {
					String profileTravelType = profileTravelTypes[i];
					if (profileTravelType.equalsIgnoreCase(currentUser.getTravelType())) {
						selectedPosition = i;
					}
				}
				spinnerWhatAreYou.setSelection(selectedPosition);
			}

			spinnerWhatAreYou.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					mWhatAreYou = parent.getItemAtPosition(pos).toString();	
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} else {
			spinnerWhatAreYou.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a progress dialog while the bus tours download, then dismisses it and fills the
	 * spinner from the listener's result.
	 */
	private void downloadBusTours(){
		final ProgressDialog progress = ProgressDialog.show(this, null,
				getString(R.string.loading_bustours), true);
		EMapDataManager.getInstance().downloadBusToursWithListener(new EMapDataManager.OnBusTourListener() {
			@Override
			public void onDownloadBusTours(ArrayList<EBusTour> busTours) {
				progress.dismiss();
				showBusTours(busTours);
			}
		});
	}

	/**
	 * Builds the spinner labels with the "no bus tour" entry at index 0, followed by each tour's
	 * label in order. The stored tour name is preselected case-insensitively, and a name with no
	 * match falls back to index 0, meaning no tour. For example, tours A and B give ["no tour", A,
	 * B], and a stored "b" selects index 2.
	 */
	private void showBusTours(ArrayList<EBusTour> busTours){
		ArrayList<String> stringBusTours = new ArrayList<String>();
		stringBusTours.add(getResources().getString(R.string.default_no_bustour));

		for (EBusTour tour : busTours) {
			stringBusTours.add(tour.getLabel());
		}

		StringSpinnerAdapter stringSpinnerAdapter = new StringSpinnerAdapter(this,
				R.layout.spinner_dropdown_layout, stringBusTours);
		stringSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		mSpinnerGreyhoundBusTour.setAdapter(stringSpinnerAdapter);

		if(ElseUser.getCurrentUser().getBusTourName() != null){
			int selectedPosition = 0;
			for(int i = 0; i < stringBusTours.size(); i++){
				String busTour = stringBusTours.get(i);
				if(busTour.equalsIgnoreCase(ElseUser.getCurrentUser().getBusTourName())){
					selectedPosition = i;
				}
			}
			mSpinnerGreyhoundBusTour.setSelection(selectedPosition);
		}
	}

	/**
	 * Same flow as downloadBusTours, but for the hostel list.
	 */
	private void downloadHostels(){
		final ProgressDialog progress = ProgressDialog.show(this, null,
				getString(R.string.loading_hostels), true);
		EMapDataManager.getInstance().downloadHostelsWithListener(new EMapDataManager.OnHostelListener() {
			@Override
			public void onDownloadHostels(ArrayList<EHostel> hostels) {
				progress.dismiss();
				showHostels(hostels);
			}
		});
	}

	/**
	 * Same layout as showBusTours: the "no hostel" label sits at index 0, and the stored hostel
	 * name is preselected case-insensitively, falling back to index 0.
	 */
	private void showHostels(ArrayList<EHostel> hostels){
		ArrayList<String> stringHostels = new ArrayList<String>();
		stringHostels.add(getResources().getString(R.string.default_no_hostel));

		for (EHostel hostel : hostels) {
			stringHostels.add(hostel.getHostelName());
		}

		StringSpinnerAdapter stringSpinnerAdapter = new StringSpinnerAdapter(this,
				R.layout.spinner_dropdown_layout, stringHostels);
		stringSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		mSpinnerHostelGuruHostel.setAdapter(stringSpinnerAdapter);

		if(ElseUser.getCurrentUser().getHostelGuruHostelName() != null){
			int selectedPosition = 0;
			for(int i = 0; i < stringHostels.size(); i++){
				String hostel = stringHostels.get(i);
				if(hostel.equalsIgnoreCase(ElseUser.getCurrentUser().getHostelGuruHostelName())){
					selectedPosition = i;
				}
			}
			mSpinnerHostelGuruHostel.setSelection(selectedPosition);
		}
	}
	
	/**
	 * Opens the invite screen; no result is expected back.
	 */
	private void tellYourFriends() {
		Intent intent = new Intent(this, EInviteFriendsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "requestCode " + requestCode + " resultCode " + resultCode + " data " + data);

		// Only RESULT_OK is handled, so cancelling the period screen or the chooser leaves the
		// earlier state untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ETravelPeriodActivity.CALENDAR_REQUEST_CODE:
				if(data != null && data.getExtras() != null){
					// The period screen must return serializable Date extras under these keys;
					// they are cast directly.
					startDate = (Date) data.getExtras().get("start_date");
					endDate = (Date) data.getExtras().get("end_date");
					Log.e(TAG, "start " + startDate + " endDate " + endDate);	
					Button whenBtn = (Button) findViewById(R.id.btnWhen);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

					whenBtn.setText(formatter.format(startDate) + 
							" - " + formatter.format(endDate));
					whenBtn.setTextColor(this.getResources().getColor(R.color.fields_text_color));
				} else {
					// A successful result with no extras clears the period and restores the
					// placeholder text. saveProfile then stores I_WILL and removes both dates.
					startDate = null;
					endDate = null;
					Button whenBtn = (Button) findViewById(R.id.btnWhen);
					whenBtn.setText(R.string.travel_period);
				}
				break;
			// image chooser requests (pick and capture picture)
			case 291:
			case 294:
				// The chooser turns the returned data into an image and reports through
				// onImageChosen or onError.
				imageChooserManager.submit(requestCode, data);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * CALENDAR_REQUEST_CODE is the request code onActivityResult matches to read the travel period.
	 */
	private void openRangeDialog() {
		Intent intent = new Intent(this, ETravelPeriodActivity.class);
		startActivityForResult(intent, ETravelPeriodActivity.CALENDAR_REQUEST_CODE);
	}

	/**
	 * Checks the network first. A destination equal to the stored one (ignoring case) is saved
	 * directly. A changed or previously empty destination is geocoded with
	 * DownloadDestinationsTask and confirmed in showDestinationList, which calls saveProfile
	 * itself.
	 */
	private void save() {

		if(!EUtils.isNetworkAvailable(this)){
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
		} else {
			Analytics.trackCustomEvent(this, "profile", "button_press","save_button");

			EditText txtDestination = (EditText) findViewById(R.id.editFinalDestination);

			String destination = txtDestination.getText().toString();			
			String currentDestination = ElseUser.getCurrentUser().getDestination();
			if(currentDestination != null && currentDestination.equalsIgnoreCase(destination)){
				// user didn't change the destination so no need to check for destination code
				saveProfile(destination);
			} else {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.loading_possible_destinations));
				progressDialog.show();
				new DownloadDestinationsTask(this, new DownloadDestinationsTask.DownloadDestinationsTaskListener() {
					@Override
					public void onDestinationsFound(List<Address> results) {
						progressDialog.dismiss();
						showDestinationList(results);
					}
				}).execute(destination);
			}
		}
	}

	/**
	 * Copies every field onto the current user, then saves in the background behind a progress
	 * dialog. Keys for configuration-dependent sections are written only when their check passes,
	 * so their values in other configurations stay as they were.
	 */
	private void saveProfile(final String destination) {
		final ProgressDialog progressDialog = new ProgressDialog(EProfileActivity.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading...");
		progressDialog.show();

		final ElseUser currentUser = ElseUser.getCurrentUser();
		
		// The destination is either the text as typed or the "city, country" string picked in
		// showDestinationList.
		currentUser.put("destination", destination);
		currentUser.put("available", btnAvailability.isChecked());

		EditText txtCustom = (EditText) findViewById(R.id.editCustom);
		String customText = txtCustom.getText().toString();

		currentUser.put("custom", customText);

		// A configured default traveller type always replaces the spinner choice.
		if(EConfiguration.getDefaultTravellerType(this) != null) {
			mWhatAreYou = EConfiguration.getDefaultTravellerType(this);
		}	
		if(mWhatAreYou != null){
			currentUser.put("travel_what", mWhatAreYou);
		}

		if(mNationality != null){
			currentUser.put("nationality", mNationality);
		}

		// The travel status is stored as the enum's ordinal, so the order of the TravelState
		// constants fixes the stored numbers.
		if(startDate != null && endDate != null){
			currentUser.put("travel_start_date", startDate);
			currentUser.put("travel_end_date", endDate);

			currentUser.put("travel_status",
					Enums.TravelState.I_GO.ordinal());
		} else {
			currentUser.put("travel_status",
					Enums.TravelState.I_WILL.ordinal());
			currentUser.remove("travel_start_date");
			currentUser.remove("travel_end_date");
		}

		if(EConfiguration.hasExtraAddressFields(this)) {
			String zipcode = mZipCode.getText().toString();
			String streetAndNumber = mStreetNumber.getText().toString();
			String country = mCountry.getText().toString();

			currentUser.setZipcode(zipcode);
			currentUser.setStreetAndNumber(streetAndNumber);
			currentUser.setCountry(country);
		}

		// Cleared choices are written as JSONObject.NULL instead of skipping the key, so an
		// earlier bus tour or start date is overwritten.
		if(EUtils.getApplicationName(this).equalsIgnoreCase("Greyhound")){
			if(mBusTour != null){
				currentUser.put("bustour_name", mBusTour);
			} else {
				currentUser.put("bustour_name", JSONObject.NULL);
			}
			if(mBusTourStartDate != null){
				currentUser.put("bustour_start_date", mBusTourStartDate);
			} else {
				currentUser.put("bustour_start_date", JSONObject.NULL);
			}
		}

		if(EUtils.getApplicationName(this).equalsIgnoreCase("Hostel Guru")){
			// Same explicit-null rule as the bus tour keys: "no hostel" overwrites any stored
			// hostel name.
			currentUser.put("hostelguru_hostel_name", mHostel == null ? JSONObject.NULL : mHostel);
		}
		
		if(this.getResources().getBoolean(R.bool.is_password_protected_application)){
			// The switch shows "unlocked" when checked, so the stored lock flag is its inverse.
			currentUser.setLocked(!mSwitchPasswordProtected.isChecked());
		}
		
		if(mProfilePictureFile != null) {
			currentUser.setProfilePicture(mProfilePictureFile);
		}

		// Shared completion for the user save. On error it shows the error, and the screen stays open.
		// On success it compares destination_city with hometown_city case-insensitively. When they
		// match and the traveller type is not "Local", it shows a warning and stays open;
		// otherwise it returns RESULT_OK and finishes.
		final SaveCallback saveCallback = new SaveCallback() {
			@Override
			public void done(ParseException e) {
				Log.e("Else", "saved user " + e);
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}

				if (e != null) {
					Log.e("Else", "error saving");
					EUtils.showErrorToast(EProfileActivity.this, e);
				} else {
					String destinationCity = currentUser.getString("destination_city");
					String hometownCity = currentUser.getString("hometown_city");
					
					Log.e(TAG, "destination " + destinationCity + " hometown " + hometownCity);
					if(!mWhatAreYou.equalsIgnoreCase("Local")
							&& destinationCity != null 
							&& destinationCity.equalsIgnoreCase(hometownCity)){
						Toast.makeText(EProfileActivity.this, R.string.hometown_same_destination, 
								Toast.LENGTH_LONG).show();
					} else {
						EProfileActivity.this.setResult(RESULT_OK);
						EProfileActivity.this.finish();					
					}
				}
			}
		};
		
		// Without a new picture, only the user is saved. With one, the file is uploaded first and
		// the user is saved only after a successful upload. If the upload fails, the dialog is
		// closed, the error is shown and the user is not saved.
		if(mProfilePictureFile == null) {
			currentUser.saveInBackground(saveCallback);
		} else {
			mProfilePictureFile.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if(e != null) {
						progressDialog.dismiss();
						EUtils.showErrorToast(EProfileActivity.this, e);
					} else {
						currentUser.saveInBackground(saveCallback);
					}
				}
			});
		}
		
	}

	/**
	 * The home button closes the screen. The method always returns false, whichever item was
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // user the top back button,
			finish();
			break;
		}
		return false;
	}

	/**
	 * A null result shows a "no matching destinations" toast. Otherwise each address becomes
	 * "city, country", with city taken from the locality or else the admin area, and addresses
	 * missing either part are skipped. Repeated strings keep only their first address, so the two
	 * lists stay index-aligned. For example, Paris/France twice plus an address with only admin
	 * area Bavaria in Germany gives ["Paris, France", "Bavaria, Germany"].
	 */
	private void showDestinationList(List<Address> result){
		if(result == null){
			Toast.makeText(this, R.string.no_matching_destinations_found_please_check, Toast.LENGTH_LONG).show();
		} else {			
			final ArrayList<String> addressStrings = new ArrayList<String>();
			final ArrayList<Address> addressArray = new ArrayList<Address>();

			for (Address address : result) {
				String city = null;
				String country = address.getCountryName();
				if(address.getLocality() != null){
					city = address.getLocality();
				} else if(address.getAdminArea() != null){
					city = address.getAdminArea();
				}

				if(city != null && country != null){
					String addressString = city + ", " + country;
					if(!addressStrings.contains(addressString)){
						addressStrings.add(addressString);
						addressArray.add(address); 	
					}	
				}
			}

			if(!addressArray.isEmpty()){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_single_choice, addressStrings);

				builder.setTitle(R.string.which_destination_did_you_mean);
				// The first entry starts checked, and OK saves the checked string as the
				// destination. Cancel closes the dialog without saving anything.
				builder.setSingleChoiceItems(addressAdapter, 0, null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
						Address selectedAddress = addressArray.get(selectedPosition);
						if(selectedAddress != null){
							saveProfile(addressStrings.get(selectedPosition));
						}
					}
				}).setNegativeButton("Cancel", null);

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Every result was skipped for a missing city or country, so the user gets the
				// same toast as for no result.
				Toast.makeText(this, R.string.no_matching_destinations_found_please_check, Toast.LENGTH_LONG).show();
			}
		}
	}

	// Date picker
	private void openDateDialog() {
		// Opens the picker on today's date, shown through the support fragment manager under
		// DATEPICKER_TAG.
		final Calendar calendar = Calendar.getInstance();

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				EProfileActivity.this,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 
				false);

		datePickerDialog.setYearRange(1903, calendar.get(Calendar.YEAR));

		datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {

		// Turns the picked day into a Date at 00:00:00 local time; the month arrives zero-based,
		// as Calendar expects.
		final Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.SECOND, 00);

		setupBusTourStartDate(calendar.getTime());
	}

	/**
	 * Stores the start date and updates the button, showing the default label when the date is
	 * null. The method relies on mBtnGreyhoundBusTourStartDate, which only setupGreyhound assigns,
	 * and it is called from the bus tour spinner and from onDateSet.
	 */
	private void setupBusTourStartDate(Date date){
		mBusTourStartDate = date;
		if(mBusTourStartDate != null){
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			mBtnGreyhoundBusTourStartDate.setText(dateFormat.format(mBusTourStartDate));
		} else {
			mBtnGreyhoundBusTourStartDate.setText(getResources().getString(R.string.default_bustour_start_date));
		}
	}
}
