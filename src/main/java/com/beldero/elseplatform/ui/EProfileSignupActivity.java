/*
 * Collects a signed-in user's travel profile (hometown, destination, traveller type, nationality
 * and an optional travel period), validates it and saves it on the current ParseUser, then routes
 * onward. The continue button runs save(). It checks the input and, when the destination differs
 * from the stored one, geocodes it with DownloadDestinationsTask. The user then picks a match in
 * showDestinationList before saveProfile writes the fields. The travel period comes back from
 * ETravelPeriodActivity through onActivityResult into startDate and endDate. After a successful
 * save, goToMain chooses between the invite-friends screen, agency selection and EMainActivity.
 */
package com.beldero.elseplatform.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beldero.elseplatform.Analytics;
import com.beldero.elseplatform.EConfiguration;
import com.beldero.elseplatform.Enums;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.adapter.SpinnerAdapter;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.fragment.EInviteFriendsFragment;
import com.beldero.elseplatform.ui.view.EHeaderTextView;
import com.beldero.elseplatform.util.DownloadDestinationsTask;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Prefs;
import com.beldero.elseplatform.util.Typefaces;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EProfileSignupActivity extends FragmentActivity {

	protected static final String TAG = "ProfileSignupActivity";
	/**
	 * Set by the spinner listeners in setupFields; the traveller type can instead come from the
	 * configured default in save(). save() refuses to continue while either value is null.
	 */
	private String mWhatAreYou, mNationality;
	public static final String DATEPICKER_TAG = "datepicker";
	/**
	 * Filled in onActivityResult from the travel period screen. saveProfile stores them, and marks
	 * the user as going, only when both are non-null.
	 */
	private Date startDate, endDate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_signup);
		
		ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
		imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE : View.GONE);
		
		setupFields();
	}
	
	
	/**
	 * Initialises the input fields
	 */
	private void setupFields() {
		ElseUser currentUser = ElseUser.getCurrentUser();
		
		Log.d(TAG, "destination " + currentUser.getString("destination_city"));
		
		EHeaderTextView txtHeader = (EHeaderTextView) findViewById(R.id.txtHeader);
		txtHeader.setHeaderLetterSpacing(getResources().getInteger(R.integer.letter_spacing));
		txtHeader.setText(getResources().getString(R.string.header_profile_signup));
		
		Button continueBtn = (Button) findViewById(R.id.btnContinue);
		continueBtn.setOnClickListener(saveListener);
		continueBtn.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
		
		Button whenBtn = (Button) findViewById(R.id.btnWhen);
		whenBtn.setOnClickListener(whenListener);
		whenBtn.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
		
		EditText txtHomeTown = (EditText) findViewById(R.id.editHomeTown);
		txtHomeTown.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
		String homeTown = currentUser.getHomeTown();
		// A known hometown is filled in and its field hidden. The filled text still lets the
		// emptiness check in save() pass.
		if(homeTown != null) {
			txtHomeTown.setText(homeTown);
			txtHomeTown.setVisibility(View.GONE);
		}
		txtHomeTown.setHintTextColor(getResources().getColor(R.color.fields_text_color));
		
		EditText txtFinalDestination = (EditText) findViewById(R.id.editFinalDestination);
		txtFinalDestination.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
		String destination = currentUser.getDestination();
		if(destination != null)
			txtFinalDestination.setText(destination);
		txtFinalDestination.setHintTextColor(getResources().getColor(R.color.fields_text_color));
		
		TextView txtExplenation = (TextView) findViewById(R.id.txtExplenation);
		txtExplenation.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
		
		Spinner spinnerWhatAreYou = (Spinner) findViewById(R.id.spinnerWhat);
		// With no configured default the user must pick a type here. Otherwise the spinner is
		// hidden and save() uses the default.
		if(EConfiguration.getDefaultTravellerType(this) == null) { //make travellerType selectable
			spinnerWhatAreYou.setVisibility(View.VISIBLE);
			SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.spinner_dropdown_layout, R.array.search_type_profile);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
			spinnerWhatAreYou.setAdapter(adapter);
			spinnerWhatAreYou.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {
					mWhatAreYou = parent.getItemAtPosition(pos).toString();
				}
				
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			spinnerWhatAreYou.setVisibility(View.GONE);
		}
		
		// The nationality spinner is always shown, unlike the traveller-type spinner.
		String[] nationalities = EUtils.nationalitiesList(this, false);
		
		Spinner spinnerNationality = (Spinner) findViewById(R.id.spinnerNationality);
		SpinnerAdapter nationalityAdapter = new SpinnerAdapter(this, R.layout.spinner_dropdown_layout, nationalities);
		nationalityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		spinnerNationality.setAdapter(nationalityAdapter);
		spinnerNationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				mNationality = parent.getItemAtPosition(pos).toString();
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "requestCode " + requestCode + " resultCode " + resultCode + " data " + data);

		// Returned from date picker
		if (requestCode == ETravelPeriodActivity.CALENDAR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

			// A missing result clears both dates and resets the button label, so any previously
			// chosen period is dropped.
			if(data == null || data.getExtras() == null) {
				startDate = null;
				endDate = null;
				Button whenBtn = (Button) findViewById(R.id.btnWhen);
				whenBtn.setText("Travel period");
			} else {

				startDate = (Date) data.getExtras().get("start_date");
				endDate = (Date) data.getExtras().get("end_date");

				Log.e(TAG, "start " + startDate + " endDate " + endDate);

				// If only one date arrives, the fields keep it but the label is left as it was.
				// saveProfile then ignores the pair.
				if(startDate != null && endDate != null) { // both values are available
					Button whenBtn = (Button) findViewById(R.id.btnWhen);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					whenBtn.setText(formatter.format(startDate) + " - " + formatter.format(endDate));
				}
			}
		}
	}

	private final View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			save();
		}
	};
	
	private final View.OnClickListener whenListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openRangeDialog();
		}
	};
	
	private void openRangeDialog() {
		Intent intent = new Intent(this, ETravelPeriodActivity.class);
		// CALENDAR_REQUEST_CODE must match the check in onActivityResult.
		startActivityForResult(intent, ETravelPeriodActivity.CALENDAR_REQUEST_CODE);
	}

	/**
	 * Validation runs in a fixed order and stops at the first failure with a toast: network,
	 * hometown, destination, traveller type, then nationality.
	 */
	private void save() {
		if(!EUtils.isNetworkAvailable(this))
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
		else {
		
			EditText editFinalDestination = (EditText) findViewById(R.id.editFinalDestination);
			EditText editHomeTown = (EditText) findViewById(R.id.editHomeTown);

			if(editHomeTown.getText().toString().isEmpty())
				Toast.makeText(this, R.string.please_fill_in_a_hometown, Toast.LENGTH_SHORT).show();
			else if(editFinalDestination.getText().toString().isEmpty())
				Toast.makeText(this, R.string.please_fill_in_a_destination, Toast.LENGTH_SHORT).show();
			else {
				// The configured default overrides any spinner choice, since the spinner is hidden
				// in that case.
				if(EConfiguration.getDefaultTravellerType(this) != null) { //no need to set traveller type, as fixed for this app
					mWhatAreYou = EConfiguration.getDefaultTravellerType(this);
				}
				if(mWhatAreYou == null) 
					Toast.makeText(this, R.string.please_fill_in_a_travel_type, Toast.LENGTH_SHORT).show();
				else if(mNationality == null)
					Toast.makeText(this, R.string.please_fill_in_a_nationality, Toast.LENGTH_SHORT).show();
				else {
					String hometownString = editHomeTown.getText().toString();
					String destinationString = editFinalDestination.getText().toString();
		
					// Hometown and destination may match, ignoring case, only for the "Local"
					// type. For example, hometown "Oslo" with destination "oslo" is rejected for
					// any other type.
					if(mWhatAreYou.equalsIgnoreCase("Local")
							|| !destinationString.equalsIgnoreCase(editHomeTown.getText().toString())) {
						Analytics.trackCustomEvent(this, "profile_signup", "button_press", "continue_button");
						
						EditText txtDestination = (EditText) findViewById(R.id.editFinalDestination);
						String destination = txtDestination.getText().toString();
						
						String currentDestination = ElseUser.getCurrentUser().getDestination();
						// An unchanged destination, compared ignoring case, skips the geocoding
						// lookup and is saved as typed.
						if(currentDestination != null && currentDestination.equalsIgnoreCase(destination)) { // no need to update the data
							saveProfile(destination);
						} else {
							final ProgressDialog progressDialog = new ProgressDialog(this);
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage(getResources().getString(R.string.loading_possible_destinations));
							progressDialog.show();
							//first get possible destinations, then save the profile
							new DownloadDestinationsTask(this, new DownloadDestinationsTask.DownloadDestinationsTaskListener() {
		
								@Override
								public void onDestinationsFound(List<Address> results) {
									// The results go to the destination chooser, which calls
									// saveProfile only after the user confirms one entry.
									progressDialog.dismiss();
									showDestinationList(results);
								}
							}).execute(destination);
						}
					} else
						Toast.makeText(this, getString(R.string.hometown_start) + hometownString + getString(R.string.hometown_end) + destinationString + getString(R.string.please_change), Toast.LENGTH_LONG).show();
					
				}
			}
		}
	}
	
	private void saveProfile(String destination) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		
		EditText editHomeTown = (EditText) findViewById(R.id.editHomeTown);
		String hometownString = editHomeTown.getText().toString();
		
		// The fields are put on the local ParseUser before the background save starts, so they are
		// set on that object even when the save reports an error.
		final ParseUser currentUser = ParseUser.getCurrentUser();
		currentUser.put("hometown", hometownString);
		currentUser.put("destination", destination);
		currentUser.put("available", true);
		currentUser.put("travel_what", mWhatAreYou);
		currentUser.put("nationality", mNationality);
		
		// Travel status is stored as the enum's ordinal, so reordering Enums.TravelState changes
		// what stored numbers mean. Both dates set gives I_GO; otherwise it is I_WILL.
		if(startDate != null && endDate != null) {
			currentUser.put("travel_start_date", startDate);
			currentUser.put("travel_end_date", endDate);
			
			currentUser.put("travel_status", Enums.TravelState.I_GO.ordinal());
		} else {
			currentUser.put("travel_status", Enums.TravelState.I_WILL.ordinal());
		}
		
		currentUser.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				Log.e("Else", "saved user " + e);
				progressDialog.dismiss();

				if (e == null) {
					Log.e(TAG, "destination " + currentUser.getString("destination_city") + " hometown " + currentUser.getString("hometown_city"));
					
					// This reads the destination_city and hometown_city values on the user after
					// the save, not the typed text. When they match for a non-local type,
					// navigation is blocked with a toast, although the save itself succeeded.
					if(!mWhatAreYou.equalsIgnoreCase("Local") //only local may have same dest- and hometown
							&& currentUser.getString("destination_city") != null
							&& currentUser.getString("destination_city").equalsIgnoreCase(currentUser.getString("hometown_city"))) { //destination same as hometown, this is not allowed
						Toast.makeText(EProfileSignupActivity.this,
								getResources().getString(R.string.hometown_start) + currentUser.getString("hometown_city") + getString(R.string.hometown_cannot_be_same_destination_city_end) + currentUser.getString("destination_city") + getResources().getString(R.string.please_change),
								Toast.LENGTH_LONG).show();
					} else {
						goToMain();
					}
				} else {
					 // On a save error the dialog closes with the error shown, and the user stays
					 // on this screen.
					 Log.e("Else", "error saving");
					 EUtils.showErrorToast(EProfileSignupActivity.this, e);
				}
			}
		});
	}
	
	/**
	 * Show the list of destinations for the users to select
	 * 
	 * @param result
	 */
	private void showDestinationList(List<Address> result) {
		if(result == null)
			Toast.makeText(this, R.string.no_matching_destinations_found_please_check, Toast.LENGTH_LONG).show();
		else {
			
			final ArrayList<String> addressStrings = new ArrayList<String>();
			final ArrayList<Address> addressArray = new ArrayList<Address>();
			
			// Each address is labelled "city, country", taking the locality and falling back to
			// the admin area. Addresses lacking either part are dropped.
			for(Address address : result) {
				String city = null;
				String country = address.getCountryName();
				if(address.getLocality() != null) {
					city = address.getLocality();
				} else if(address.getAdminArea() != null) {
					city = address.getAdminArea();
				}
				if(city != null && country != null) {
					String addressString = city + ", " + country;
					// Duplicate labels keep only the first address, so both lists stay the same
					// length and a dialog index points to matching entries. Two results labelled
					// "Paris, France" become one row.
					if(!addressStrings.contains(addressString)) {
						addressStrings.add(addressString);
						addressArray.add(address);
					}
				}
			}
			
			if(!addressArray.isEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, addressStrings); 
				
				builder.setTitle(R.string.which_destination_did_you_mean);
				// Item 0 starts checked, so pressing OK without a tap picks the first match.
				builder.setSingleChoiceItems(addressAdapter , 0 ,null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The saved destination is the label string, for example "Lyon, France",
						// not the geocoded Address object.
						int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
						
						Address selectedAddress = addressArray.get(selectedPosition);
						if(selectedAddress != null)
							saveProfile(addressStrings.get(selectedPosition));
					}
				}) 
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
					@Override
				     public void onClick(DialogInterface dialog, int which) { }});
				
				AlertDialog alert = builder.create();
				
				alert.show();
			} else {
				Toast.makeText(this, R.string.no_matching_destinations_found_please_check, Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	/**
	 * Goto the main scren, depending on configuration
	 */
	private void goToMain() {	
		// While the flag is unset, onOpenTellYourFriends picks the next screen. It sets the flag
		// only when it opens the invite-friends screen.
		if (!Prefs.getBooleanValue(this, Prefs.ELSE_TELL_FRIENDS_SHOWED)) {
			onOpenTellYourFriends();
			overridePendingTransition(0, 0);
			finish();
		} else {
			Intent i = new Intent(this, EMainActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
	/**
	 * Opens the "Tell your Friends activity
	 */
	private void onOpenTellYourFriends() {
		// Password-protected apps skip the invite-friends screen. Apps with in and out agencies go
		// through checkAgency; the rest go straight to EMainActivity.
		if(EConfiguration.isPasswordProtectedApplication(this)) { //Get the agencies, and redit to main

			if(EConfiguration.hasInOutAgencies(this)) {
				checkAgency();
			} else {
				openMain();
			}

		} else { //Open the invite friends screen

			Intent i = new Intent(this, EInviteFriendsActivity.class);
			i.putExtra(EInviteFriendsFragment.NAVIGATE_MAIN, true);
			startActivity(i);

			// Saving the flag sends later passes through goToMain straight to EMainActivity.
			Prefs.saveBooleanValue(this, true, Prefs.ELSE_TELL_FRIENDS_SHOWED);
		}
	}

	
	/**
	 * Check if an agency has been selected, otherwise show the agency activity
	 */
	private void checkAgency() {
		// Both agencies must be set to go on to the main screen. If either is missing,
		// SelectAgencyActivity opens and this screen finishes.
		if(ElseUser.getCurrentUser().getAgencyIn() != null
				&& ElseUser.getCurrentUser().getAgencyOut() != null) { //our agency has been selected, open main
			
			openMain();
			
		} else { //let the user select his agency
			Log.e(TAG, "select agency!");

			Intent intent = new Intent(this, SelectAgencyActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
	/**
	 * Open the main acitivity
	 */
	private void openMain() {
		Intent intent = new Intent(this, EMainActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

}
