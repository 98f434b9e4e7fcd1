/*
 * Builds a travel-partner search form from spinners for range, gender, traveller type, age band,
 * nationality and destination, plus keyword and custom-destination fields. Each spinner is
 * prefilled from the SearchParams that SearchHelper has stored, and each selection is copied into
 * a member field. Send checks those fields in a fixed order. If a destination was typed, it is
 * first geocoded on a background task and the user picks one match from a dialog. The fields are
 * then packed into a new SearchParams, saved through SearchHelper, and reported to the host
 * activity through OnSearchListener. A travel-period activity started for a result supplies the
 * custom dates, and Reset restores SearchHelper's defaults and rebuilds the spinners.
 */
package com.beldero.elseplatform.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.beldero.elseplatform.Analytics;
import com.beldero.elseplatform.EConfiguration;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.adapter.SpinnerAdapter;
import com.beldero.elseplatform.helper.SearchHelper;
import com.beldero.elseplatform.helper.SearchParams;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.ETravelPeriodActivity;
import com.beldero.elseplatform.ui.view.EHeaderTextView;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.GeocoderNominatim;
import com.beldero.elseplatform.util.Typefaces;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Send reads the member fields, not the widgets, so every spinner listener in setupSpinners must
 * keep its field in step with the visible selection.
 */
public class ESearchFragment extends Fragment {

    /**
     * Tag for every Log call in this fragment.
     */
    protected static final String TAG = "ESearchFragment";
    private Button btnFindPerson;
    private Button btnSend;
    private Button btnReset;
    private Button btnTravelDate;

    private Spinner spinnerRange;
    private Spinner spinnerGender;
    private Spinner spinnerAge;
    private Spinner spinnerDestination;
    private Spinner spinnerType;
    private Spinner spinnerNationality;
    private EditText txtCustomKeywords;
    private EditText txtCustomDestination;
    private EditText txtCustomHometown;
    private ImageView imgSearchApp;

    /**
     * Created and shown by DownloadDestinationTask.onPreExecute and dismissed in its
     * onPostExecute; it is package-private so the inner task can reach it.
     */
    ProgressDialog mProgressDialog;
    // user inputs
    private String mSearchGender;
    private String mSearchType;
    private String mSearchCustomKeywords;
    /**
     * Set together with mSearchAgeMax from the same spinner index of two parallel resource arrays,
     * so the two always describe one age band.
     */
    private int mSearchAgeMin;
    private int mSearchAgeMax;
    /**
     * Zero means no range has been chosen yet, which is also the value after Reset; sendSearch
     * refuses to search while it is zero.
     */
    private int mSearchRange;
    /**
     * Both stay null for the "doesn't matter" destination. They are filled from the user's profile
     * for entry 0, or from the geocoded address picked in showDestinationList.
     */
    private String mSearchDestinationCity, mSearchDestinationCountry;
    private String mNationality;
    /**
     * True only while the "other destination" entry is selected; showCustomDestination is the one
     * place that sets it. While it is true, sendSearch requires typed text and geocodes it before
     * searching.
     */
    private boolean mHasCustomDestination;
    private boolean mHasCustomHometown;

    /**
     * Come from the profile's travel dates, the travel-period activity's result, or the saved
     * params in setupCustomDestinationFields.
     */
    private Date mStartDate, mEndDate;

    private OnSearchListener mSearchListener;
    /**
     * Holds the last loaded or built parameters; setupSpinners reads it to preselect entries, and
     * Reset nulls it so only SearchHelper's defaults are restored.
     */
    private SearchParams mSearchParams;
    /**
     * When checked, spinnerType is shown and a type is both required and sent. The saved
     * isSearchingBrandedUsers flag is the negation of this switch, and setupSpinners restores it
     * the same way.
     */
    private Switch btnBrandedUsers;

    /**
     * Callbacks into the host activity; onAttach casts the activity to this interface, so every
     * host must implement it.
     */
    public interface OnSearchListener {
        void openProfile();

        void onSearchSend();

        void onOpenTellYourFriends();
    }

    /**
     * Views are looked up and stored in fields before setupSpinners runs at the end, because
     * setupSpinners and every click handler use those fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        ImageView imgBackground = (ImageView) v.findViewById(R.id.imgBackground);
        // The resource boolean decides whether the decorative background is drawn at all.
        imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE : View.GONE);

        EHeaderTextView txtHeader = (EHeaderTextView) v.findViewById(R.id.txtHeader);
        txtHeader.setHeaderLetterSpacing(getResources().getInteger(R.integer.letter_spacing));
        txtHeader.setText(getResources().getString(R.string.header_search));

        btnFindPerson = (Button) v.findViewById(R.id.btnFindPerson);
        btnSend = (Button) v.findViewById(R.id.btnSend);
        btnReset = (Button) v.findViewById(R.id.btnReset);

        spinnerRange = (Spinner) v.findViewById(R.id.spinnerRange);
        spinnerGender = (Spinner) v.findViewById(R.id.spinnerGender);
        spinnerType = (Spinner) v.findViewById(R.id.spinnerType);
        spinnerAge = (Spinner) v.findViewById(R.id.spinnerAge);
        spinnerNationality = (Spinner) v.findViewById(R.id.spinnerNationality);
        spinnerDestination = (Spinner) v.findViewById(R.id.spinnerDestination);
        txtCustomDestination = (EditText) v.findViewById(R.id.editCustomDestination);
        btnTravelDate = (Button) v.findViewById(R.id.btnTravelDate);

        txtCustomKeywords = (EditText) v.findViewById(R.id.editCustom);
        txtCustomHometown = (EditText) v.findViewById(R.id.editCustomHometown);

        imgSearchApp = (ImageView) v.findViewById(R.id.imgSearchApp);

        // Set Typefaces
        btnFindPerson.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        btnSend.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        btnReset.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        txtCustomDestination.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        btnTravelDate.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        txtCustomKeywords.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        txtCustomHometown.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        txtCustomDestination.setHintTextColor(getResources().getColor(R.color.fields_text_color));
        txtCustomKeywords.setHintTextColor(getResources().getColor(R.color.fields_text_color));
        txtCustomHometown.setHintTextColor(getResources().getColor(R.color.fields_text_color));

        RelativeLayout layoutBrandedGuests = (RelativeLayout) v.findViewById(R.id.layoutBrandedUsers);
        // The branded-users row is only visible in branded builds, but btnBrandedUsers is still
        // read in sendSearch and startSearch in every build.
        layoutBrandedGuests.setVisibility(EConfiguration.isBrandedApplication(getActivity()) ? View.VISIBLE : View.GONE);

        btnBrandedUsers = (Switch) v.findViewById(R.id.btnBrandedUsers);
        // Showing the type spinner only when the switch is on matches the rule in sendSearch,
        // which demands a traveller type only while the spinner is visible.
        btnBrandedUsers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spinnerType.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        TextView txtBrandedUsers = (TextView) v.findViewById(R.id.txtBrandedUsers);

        // A resource flag picks either the app logo or the text label for the branded-users row;
        // only the text label needs the regular typeface.
        if(getResources().getBoolean(R.bool.search_show_app_logo)) {
            txtBrandedUsers.setVisibility(View.GONE);
            imgSearchApp.setVisibility(View.VISIBLE);
        } else {
            txtBrandedUsers.setVisibility(View.VISIBLE);
            imgSearchApp.setVisibility(View.GONE);
            txtBrandedUsers.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        }

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSearch();

            }
        });

        Button btnTellFriends = (Button) v.findViewById(R.id.btnTellFriends);
        btnTellFriends.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        // The listener is null-checked because it is only assigned in onAttach.
        btnTellFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mSearchListener != null) {
                    mSearchListener.onOpenTellYourFriends();
                }
            }
        });

        btnFindPerson.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	openFindPerson();
            }
        });
        // Reset clears the in-memory choices and asks SearchHelper to restore its default
        // parameters. It then rebuilds the spinners, so they pick up those stored defaults and
        // report their selections back into the fields. mSearchParams is nulled first so that
        // setupSpinners can only preselect from what SearchHelper now returns.
        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchParams = null;
                mHasCustomDestination = false;

                mSearchRange = 0;
                mSearchGender = null;
                mSearchType = null;
                mSearchAgeMin = 0;
                mSearchAgeMax = 0;
                mSearchDestinationCity = null;
                mSearchDestinationCountry = null;
                mStartDate = null;
                mEndDate = null;
                SearchHelper.getInstance().resetToDefaultSearchParameters(ESearchFragment.this.getActivity());
                setupSpinners();
                showCustomDestination(false);
            }
        });

        TextView txtPasswordProtected = (TextView) v.findViewById(R.id.txtPasswordProtected);

        // Password-protected builds show a notice instead of the invite button.
        if(getResources().getBoolean(R.bool.is_password_protected_application)) {
            txtPasswordProtected.setVisibility(View.VISIBLE);
            btnTellFriends.setVisibility(View.GONE);
        }

        setupSpinners();

        return v;
    }

	/**
	 * getFragmentManager can be null when the fragment is not attached, so the dialog is only
	 * shown when a manager exists.
	 */
	private void openFindPerson() {
    	FragmentManager fm = getFragmentManager();
    	if (fm != null) {
    		FindPersonFragment personFragment = new FindPersonFragment();
	    	personFragment.show(fm, "find_person_dialog");
    	}
	}

    /**
     * Runs the checks in this order and stops at the first failure with a toast: network, user
     * availability, traveller type, nationality, gender, custom destination text, hometown text,
     * then range. For example, in a branded build with the switch off, a null mSearchType is
     * accepted and the nationality check comes next.
     */
    private void sendSearch() {
        Analytics.trackCustomEvent(getActivity(), "map", "button_press", "find_button");
        if (!EUtils.isNetworkAvailable(getActivity()))
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
        else {
            ElseUser currentUser = ElseUser.getCurrentUser();

            if (!currentUser.isAvailable()) {
                Toast.makeText(getActivity(), R.string.available_search_invite, Toast.LENGTH_LONG).show();
            } else {
                // Mirrors the visibility rule for spinnerType, so a hidden type spinner does not
                // block the search.
                boolean searchTypeShowed = true;

                if(EConfiguration.isBrandedApplication(getActivity()) && !btnBrandedUsers.isChecked()) {
                    searchTypeShowed = false;
                }

                if(mSearchType == null && searchTypeShowed) {
                    Toast.makeText(getActivity(), R.string.please_select_a_traveller_type, Toast.LENGTH_SHORT).show();
                } else if(mNationality == null) {
                    Toast.makeText(getActivity(), R.string.please_select_a_nationality, Toast.LENGTH_SHORT).show();
                } else if(mSearchGender == null) {
                    Toast.makeText(getActivity(), R.string.please_select_a_gender, Toast.LENGTH_SHORT).show();
                }  else if (mHasCustomDestination && txtCustomDestination.getText().length() == 0) {
                	Toast.makeText(getActivity(), R.string.please_fill_in_a_destination, Toast.LENGTH_SHORT).show();
                } else if (mHasCustomHometown && txtCustomHometown.getText().length() == 0) {
                	Toast.makeText(getActivity(), R.string.please_fill_in_a_hometown, Toast.LENGTH_SHORT).show();
                }
                else if(mSearchRange == 0) {
                    Toast.makeText(getActivity(), R.string.please_select_a_range, Toast.LENGTH_SHORT).show();
                } else {
                    // An empty keyword box is stored as null, so no empty keyword string is saved
                    // or sent.
                    String customKeywords = txtCustomKeywords.getText().toString();

                    if(!customKeywords.isEmpty()) {
                        mSearchCustomKeywords = customKeywords;
                    } else {
                        mSearchCustomKeywords = null;
                    }

                    // With a custom destination, the search is not started here.
                    // showDestinationList starts it from the dialog's OK button once a geocoded
                    // match is picked. If geocoding fails or finds nothing, no search runs.
                    if (mHasCustomDestination) {
                        // resolve the typed destination before searching
                        DownloadDestinationTask task = new DownloadDestinationTask();
                        task.execute(new String[]{ txtCustomDestination.getText().toString() });
                    }
                    else {
                    	startSearch();
                    }
                }
            }
        }
    }

    /**
     * Always builds a fresh SearchParams from the member fields and replaces mSearchParams. It
     * saves the params through SearchHelper, so the next setupSpinners restores them, and then
     * tells the host activity.
     */
    private void startSearch() {

        mSearchParams = new SearchParams();

        mSearchParams.setSearchRange(mSearchRange);
        mSearchParams.setSearchGender(mSearchGender);

        // The type is sent in any non-branded build, and in branded builds only when the switch is
        // on; otherwise it is left unset on the new params.
        if((EConfiguration.isBrandedApplication(getActivity()) && btnBrandedUsers.isChecked()) || !EConfiguration.isBrandedApplication(getActivity())) {
            mSearchParams.setSearchType(mSearchType);
        }

        mSearchParams.setSearchAgeMin(mSearchAgeMin);
        mSearchParams.setSearchAgeMax(mSearchAgeMax);
        mSearchParams.setCustomDestination(mHasCustomDestination);
        mSearchParams.setSearchDestinationCity(mSearchDestinationCity);
        mSearchParams.setSearchDestinationCountry(mSearchDestinationCountry);
        mSearchParams.setStartDate(mStartDate);
        mSearchParams.setEndDate(mEndDate);
        mSearchParams.setSearchCustomKeywords(mSearchCustomKeywords);
        mSearchParams.setSearchNationality(mNationality);
        // Stored negated; setupSpinners applies the same negation when restoring the switch.
        mSearchParams.setSearchingBrandedUsers(!btnBrandedUsers.isChecked());

        SearchHelper.getInstance().saveSearchParams(getActivity(), mSearchParams);

        if (mSearchListener != null)
            mSearchListener.onSearchSend();
    }


    /**
     * Fails fast with a ClassCastException if the host activity does not implement
     * OnSearchListener, so later callbacks can assume it does.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mSearchListener = (OnSearchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSearchListener");
        }
    }

    /**
     * For each spinner this sets an adapter and preselects the entry whose value matches the
     * stored params, then attaches a listener that writes the chosen value into a field. Each
     * matching loop keeps the last match, and it falls back to index 0 when nothing matches.
     */
    private void setupSpinners() {

        SearchParams searchParams = SearchHelper.getInstance().getSearchParams(getActivity());
        if (searchParams != null) {
            mSearchParams = searchParams;
            Log.d(TAG, "init with search data!");
        } else {
            Log.d(TAG, "no search data yet!!");
        }

        SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.spinner_dropdown_layout, R.array.search_radius);
        // The search_radius_values array runs parallel to the search_radius labels, so a spinner
        // position indexes straight into it. If the saved range equals searchRadiusValues[2],
        // entry 2 is selected.
        final int[] searchRadiusValues = getResources().getIntArray(R.array.search_radius_values);
        spinnerRange.setAdapter(adapter);
        // A saved range of 0 means none was stored, so the spinner keeps its first entry.
        if (mSearchParams != null && mSearchParams.getSearchRange() != 0) {
            int selectedIndex = 0;
            for (int i = 0; i < searchRadiusValues.length; i++) {
                int rangeValue = searchRadiusValues[i];
                if (rangeValue == mSearchParams.getSearchRange()) {
                    selectedIndex = i;
                }
            }
            spinnerRange.setSelection(selectedIndex);
        }
        spinnerRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int pos, long arg3) {

                mSearchRange = (searchRadiusValues[pos]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        SpinnerAdapter adapterGender = new SpinnerAdapter(getActivity(), R.layout.spinner_dropdown_layout, R.array.search_gender);
        final String[] searchGenderValues = getResources().getStringArray(R.array.search_gender_values);
        spinnerGender.setAdapter(adapterGender);
        if (mSearchParams != null && mSearchParams.getSearchGender() != null) {
            int selectedIndex = 0;
            for (int i = 0; i < searchGenderValues.length; i++) {
                String genderValue = searchGenderValues[i];
                // The saved gender is matched case-insensitively against the value array, not
                // against the displayed labels.
                if (genderValue.equalsIgnoreCase(mSearchParams.getSearchGender())) {
                    selectedIndex = i;
                }
            }
            spinnerGender.setSelection(selectedIndex);
        }
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int pos, long arg3) {

                mSearchGender = (searchGenderValues[pos]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        SpinnerAdapter adapterType = new SpinnerAdapter(getActivity(), R.layout.spinner_dropdown_layout, R.array.search_type);
        final String[] searchTypeValues = getResources().getStringArray(R.array.search_type_values);
        spinnerType.setAdapter(adapterType);
        // The type spinner starts on entry 0 and only moves when a saved type matches a value.
        spinnerType.setSelection(0);
        if (mSearchParams != null && mSearchParams.getSearchType() != null) {
            int selectedIndex = 0;
            for (int i = 0; i < searchTypeValues.length; i++) {
                String typeValue = searchTypeValues[i];
                if (typeValue.equalsIgnoreCase(mSearchParams.getSearchType())) {
                    selectedIndex = i;
                }
            }
            spinnerType.setSelection(selectedIndex);
        }
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int pos, long arg3) {

                mSearchType = (searchTypeValues[pos]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        SpinnerAdapter adapterAge = new SpinnerAdapter(getActivity(), R.layout.spinner_dropdown_layout, R.array.search_age);
        final String[] searchAgeMinValues = getResources().getStringArray(R.array.search_age_values_min);
        // One age entry stands for a band whose min and max sit at the same index of two parallel
        // arrays. The values are parsed with Integer.valueOf, so every entry must be a numeric
        // string or a NumberFormatException is thrown.
        final String[] searchAgeMaxValues = getResources().getStringArray(R.array.search_age_values_max);
        spinnerAge.setAdapter(adapterAge);
        // The band is restored by matching only the minimum; the maximum follows from the same
        // index when the listener fires.
        if (mSearchParams != null && mSearchParams.getSearchAgeMin() != 0) {
            int selectedIndex = 0;

            for (int i = 0; i < searchAgeMinValues.length; i++) {
                int searchAgeMin = Integer.valueOf(searchAgeMinValues[i]);
                if (searchAgeMin == mSearchParams.getSearchAgeMin()) {
                    selectedIndex = i;
                }
            }
            spinnerAge.setSelection(selectedIndex);
        }
        spinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int pos, long arg3) {

                mSearchAgeMin = (Integer.valueOf(searchAgeMinValues[pos]));
                mSearchAgeMax = (Integer.valueOf(searchAgeMaxValues[pos]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        // The displayed nationality labels double as the values, so the saved nationality is
        // compared against the labels themselves.
        String nationalities[] = EUtils.nationalitiesList(getActivity(), true);
        SpinnerAdapter nationalityAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_dropdown_layout, nationalities);
        nationalityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        spinnerNationality.setAdapter(nationalityAdapter);

        if(mSearchParams != null && mSearchParams.getSearchNationality() != null) {

            int selectedIndex = 0;

            for(int i = 0; i < nationalities.length; i++) {
                String nationality = nationalities[i];
                if(nationality.equalsIgnoreCase(mSearchParams.getSearchNationality())) {
                    selectedIndex = i;
                }
            }

            spinnerNationality.setSelection(selectedIndex);
        }

        spinnerNationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int pos, long arg3) {
                // The selected label text is stored as the nationality.
                mNationality = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        final ElseUser currentUser = ElseUser.getCurrentUser();

        // The destination spinner only appears when the user's profile has a non-empty
        // destination; otherwise it is hidden and the destination fields keep their current
        // values.
        if (currentUser.getString("destination") != null && !currentUser.getString("destination").isEmpty()) {

            spinnerDestination.setVisibility(View.VISIBLE);

            String destinationString;

            if (currentUser.getDate("travel_start_date") != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                // The first entry shows the profile destination, followed by the travel start date
                // in dd-MM-yyyy when the profile has one.
                destinationString = currentUser.getString("destination") + ", " + formatter.format(currentUser.getDate("travel_start_date"));
            } else {
                destinationString = currentUser.getString("destination");
            }

            // The fixed order matters: index 0 is the profile destination, 1 is "doesn't matter",
            // and 2 is "other destination". Both the restore code and the listener below switch on
            // these indexes.
            final String[] destinationStringArray = {destinationString,
                    getResources().getString(R.string.doesn_t_matter),
                    getResources().getString(R.string.other_destination)};

            final SpinnerAdapter adapterDestination = new SpinnerAdapter(getActivity(), R.layout.spinner_dropdown_layout, destinationStringArray);
            spinnerDestination.setAdapter(adapterDestination);

            // Restoring works like this: a saved custom destination selects entry 2 with its dates
            // and typed city; a saved city without the custom flag selects entry 0; anything else
            // selects entry 1.
            if (mSearchParams != null) {
                if (mSearchParams.isCustomDestination()) {

                    spinnerDestination.setSelection(2);

                    Date startDate = mSearchParams.getStartDate();
                    Date endDate = mSearchParams.getEndDate();

                    if (startDate != null && endDate != null) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String strDate = formatter.format(startDate) + " - " + formatter.format(endDate);
                        btnTravelDate.setText(strDate);
                    }

                    txtCustomDestination.setText(mSearchParams.getSearchDestinationCity());
                } else if (mSearchParams.getSearchDestinationCity() != null) {
                    spinnerDestination.setSelection(0);
                } else {
                    spinnerDestination.setSelection(1);
                }
            } else {
                // With no saved params, the custom fields are cleared so stale text from an
                // earlier search does not show.
                txtCustomDestination.setText("");
                btnTravelDate.setText("Travel period");
            }

            spinnerDestination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View arg1,
                                           int pos, long arg3) {

                    // Entry 0 copies the destination city, country and travel dates from the
                    // user's profile into the fields used by startSearch.
                    if (pos == 0) {
                        showCustomDestination(false);

                        mSearchDestinationCity = currentUser.getString("destination_city");
                        mSearchDestinationCountry = currentUser.getString("destination_country");

                        mStartDate = currentUser.getDate("travel_start_date");
                        mEndDate = currentUser.getDate("travel_end_date");
                    } else if (pos == 1) {
                        // Entry 1 searches without a destination, so every destination and date
                        // field is cleared.
                        showCustomDestination(false);

                        mSearchDestinationCity = null;
                        mSearchDestinationCountry = null;

                        mStartDate = null;
                        mEndDate = null;
                    } else if (pos == 2) {
                        // Entry 2 shows the custom fields first, which sets mHasCustomDestination,
                        // and then restores or clears their contents.
                        showCustomDestination(true);

                        setupCustomDestinationFields();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });
        } else {
            spinnerDestination.setVisibility(View.GONE);
        }

        // Restores the saved keyword text, or clears the box so a previous entry does not leak
        // into a new search.
        if (mSearchParams != null && mSearchParams.getSearchCustomKeywords() != null) {
            txtCustomKeywords.setText(mSearchParams.getSearchCustomKeywords());
        } else {
            txtCustomKeywords.setText("");
        }

        // In branded builds, the switch is restored as the negation of the saved flag and defaults
        // to off. The type spinner's visibility is then set to match it.
        if(EConfiguration.isBrandedApplication(getActivity())) {
            if(mSearchParams != null) {
                btnBrandedUsers.setChecked(!mSearchParams.isSearchingBrandedUsers());
            } else {
                btnBrandedUsers.setChecked(false);
            }

            spinnerType.setVisibility(btnBrandedUsers.isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the saved params describe a custom destination, this copies the saved dates into the
     * fields and refills the date label and text box. The city and country fields are filled
     * later, when the typed text is geocoded. Otherwise every destination and date field is
     * cleared.
     */
    private void setupCustomDestinationFields() {
		if (mSearchParams != null && mSearchParams.isCustomDestination()) {

            spinnerDestination.setSelection(2);

            mStartDate = mSearchParams.getStartDate();
            mEndDate = mSearchParams.getEndDate();

            if (mStartDate != null && mEndDate != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String strDate = formatter.format(mStartDate) + " - " + formatter.format(mEndDate);
                btnTravelDate.setText(strDate);
            }

            txtCustomDestination.setText(mSearchParams.getSearchDestinationCity());
        } else {

            mStartDate = null;
            mEndDate = null;

            mSearchDestinationCity = null;
            mSearchDestinationCountry = null;

            txtCustomDestination.setText("");
            btnTravelDate.setText("Travel period");
		}
	}

	/**
	 * Keeps mHasCustomDestination and the visibility of the text box and date button in step. The
	 * date button's click listener is attached each time the fields are shown.
	 */
	private void showCustomDestination(boolean show) {
        if (show) {
        	mHasCustomDestination = true;
            txtCustomDestination.setVisibility(View.VISIBLE);
            btnTravelDate.setVisibility(View.VISIBLE);

            btnTravelDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openRangeDialog();
                }
            });
        } else  {
        	mHasCustomDestination = false;
            txtCustomDestination.setVisibility(View.GONE);
            btnTravelDate.setVisibility(View.GONE);
        }
	}

	/**
	 * The chosen period comes back in onActivityResult under CALENDAR_REQUEST_CODE.
	 */
	private void openRangeDialog() {
		Intent intent = new Intent(getActivity(), ETravelPeriodActivity.class);
        startActivityForResult(intent, ETravelPeriodActivity.CALENDAR_REQUEST_CODE);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "requestCode " + requestCode + " resultCode " + resultCode + " data " + data);

        // openRangeDialog starts the travel-period screen with this request code.
        if (requestCode == ETravelPeriodActivity.CALENDAR_REQUEST_CODE) {

            // Any result other than RESULT_OK leaves the previously chosen dates and label
            // untouched.
            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.getExtras() != null) {
                	// The extras must hold Date values under these keys, or the casts throw a
                	// ClassCastException.
                	mStartDate = (Date) data.getExtras().get("start_date");
                	mEndDate = (Date) data.getExtras().get("end_date");
                    Log.e(TAG, "start " + mStartDate + " endDate " + mEndDate);
                	
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String strDate = formatter.format(mStartDate) + " - " + formatter.format(mEndDate);
                    btnTravelDate.setText(strDate);
                } else {
                	// An OK result without extras clears the period and puts back the placeholder
                	// label.
                	mStartDate = null;
                	mEndDate = null;
                	 btnTravelDate.setText("Travel period");
                }
            }
        }

    }

    /**
     * Turns geocoder results into unique "city - country" choices. The city comes from the
     * locality, or from the admin area when there is no locality, and any result without a city or
     * country is dropped. For example, two results that both read "Paris - France" become one
     * entry. addressStrings and addressArray stay parallel, so a dialog position indexes the
     * matching Address.
     */
    private void showDestinationList(List<Address> result) {

         // First check for already added destination names!!
        ArrayList<String> addressStrings = new ArrayList<String>();
        final ArrayList<Address> addressArray = new ArrayList<Address>();

        for (Address address : result) {

            String city = null;
            String country = address.getCountryName();

            if (address.getLocality() != null) {
                city = address.getLocality();
            } else if (address.getAdminArea() != null){
                city = address.getAdminArea();
            }

            if (city != null && country != null) {
                String addressString = city + " - " + country;
                if (!addressStrings.contains(addressString)) {
                    addressStrings.add(addressString);
                    addressArray.add(address);
                }
            }
        }

        final FragmentActivity activity = getActivity();
        // The activity can be null if the fragment was detached while the geocoding task ran, so
        // no dialog or toast is shown then.
        if (activity != null) {
            if (!addressArray.isEmpty()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, addressStrings);

                builder.setTitle(R.string.which_destination_did_you_mean);
                // Preselecting index 0 ensures getCheckedItemPosition returns a valid index even
                // if the user taps OK at once.
                builder.setSingleChoiceItems(addressAdapter, 0, null);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                        Address selectedAddress = addressArray.get(selectedPosition);

                        // Every listed address passed the city check above, so one of these two
                        // branches always sets the city.
                        if (selectedAddress.getLocality() != null) {
                        	mSearchDestinationCity = selectedAddress.getLocality();
                        } else if (selectedAddress.getAdminArea() != null) {
                        	mSearchDestinationCity = selectedAddress.getAdminArea();
                        }

                        mSearchDestinationCountry = selectedAddress.getCountryName();

                        // Starting the search here completes the custom-destination path begun in
                        // sendSearch.
                        startSearch();
                    }
                });

                // Cancel only closes the dialog; no search is started.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {

                // Every geocoder result was dropped for lacking a city or country.
                Toast.makeText(activity, R.string.no_matching_destinations_found_please_check, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Geocodes the typed destination away from the main thread while a progress dialog is shown,
     * then passes the matches to showDestinationList on the main thread.
     */
    private class DownloadDestinationTask extends AsyncTask<String, Void, List<Address>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(getActivity());

            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.loading_possible_destinations));

            mProgressDialog.show();
        }

        @Override
        protected List<Address> doInBackground(String... destinations)
        {
            GeocoderNominatim geocoder = new GeocoderNominatim(getActivity());
            List<Address> result;
            try {
                // Asks for at most three candidates. An IOException yields null, which
                // onPostExecute reports as an error, unlike an empty list, which it reports as no
                // match.
                result = geocoder.getFromLocationName(destinations[0] , 3);
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Address> result) {

            Log.e(TAG, "destionation result " + result);
                  
            // The dialog is dismissed before any result handling, so it closes on success, on an
            // empty result and on an error alike.
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (result != null) {
                if (!result.isEmpty()) {
                    showDestinationList(result);
                } else {
                    FragmentActivity activity = getActivity();

                    if(activity != null) {
                        Toast.makeText(activity, R.string.no_matching_destinations_found_please_check, Toast.LENGTH_LONG).show();
                    }
                }
            } else {

                FragmentActivity activity = getActivity();
                if(activity != null) {
                    Toast.makeText(activity, R.string.an_error_occured_while_searching_your_destination_please_try_again_later, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
	
}
