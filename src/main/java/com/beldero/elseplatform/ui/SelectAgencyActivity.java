/*
 * Lets the signed-in user pick a sending and a receiving agency from a downloaded list and store
 * both on their user record. onCreate starts the download and wires the buttons and spinners. When
 * the download returns, showAgencies fills both spinners from one name list whose first entry is a
 * placeholder. The spinner listeners turn a position into an agency or null. The login button's
 * saveAgencies writes both choices, saves in the background, then opens the main screen.
 */
package com.beldero.elseplatform.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.adapter.StringSpinnerAdapter;
import com.beldero.elseplatform.helper.EAgency;
import com.beldero.elseplatform.helper.EPasswordsDataManager;
import com.beldero.elseplatform.model.ElseUser;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectAgencyActivity extends Activity {

	private ImageButton mBtnLogin;

	private Spinner mSpinnerReceivingAgency;

	private Spinner mSpinnerSendingAgency;

	private EAgency mReceivingAgency;

	private EAgency mSendingAgency;

	private ArrayList<EAgency> mAgencies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_agency);
		
		downloadAgencies();
		mBtnLogin = (ImageButton) findViewById(R.id.btnLogin);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAgencies();
			}
		});

		ImageButton btnForgetPassword = (ImageButton) findViewById(R.id.btnForgetPassword);
		btnForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoAlert();
			}
		});

		/**
		 * Setting item listener to spinner (Sending Agency)
		 */
		mSpinnerSendingAgency = (Spinner) findViewById(R.id.spinnerSendingAgency);
		mSpinnerSendingAgency
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int pos, long arg3) {
                        // Position 0 is the placeholder entry added in showAgencies, so it clears
                        // the choice. Any other position is shifted down by one, so position 3
                        // maps to mAgencies.get(2).
                        if(pos==0){
                            mSendingAgency = null;
                        }else{
                            mSendingAgency = mAgencies.get(pos-1);
                        }
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		/**
		 * Setting item listener to spinner (Receiving Agency)
		 */
		mSpinnerReceivingAgency = (Spinner) findViewById(R.id.spinnerReceivingAgency);
		mSpinnerReceivingAgency
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int pos, long arg3) {
                        // Same mapping as the sending spinner: position 0 clears the choice, and
                        // other positions index mAgencies at pos - 1.
                        if(pos==0){
                            mReceivingAgency = null;
                        }else{
                            mReceivingAgency = mAgencies.get(pos-1);
                        }
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

	}

	private void downloadAgencies() {
		// The indeterminate dialog stays up until the download listener dismisses it.
		final ProgressDialog progress = ProgressDialog.show(this, null,
				getString(R.string.loading_agencies), true);
		EPasswordsDataManager
				.downloadAgenciesWithListener(new EPasswordsDataManager.OnDownloadAgenciesListener() {
					@Override
					public void onAgenciesDownloaded(ArrayList<EAgency> agencies) {
						progress.dismiss();
						showAgencies(agencies);
					}
				});
	}

	/**
	 * The list is stored before any adapter is set, so the selection listeners can index
	 * mAgencies, since they only fire once a spinner has an adapter. Each spinner gets its own
	 * adapter over the same name list, so both show the placeholder first and then the agencies in
	 * download order.
	 */
	private void showAgencies(ArrayList<EAgency> agencies) {
		mAgencies = agencies;
		ArrayList<String> agencyNames = new ArrayList<String>();
        agencyNames.add(getString(R.string.default_agency_notinthelist));
		for (EAgency agency : mAgencies) {
			agencyNames.add(agency.getName());
		}

		StringSpinnerAdapter sendingAdapter = new StringSpinnerAdapter(
				this, R.layout.spinner_dropdown_layout, agencyNames);
		sendingAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		mSpinnerSendingAgency.setAdapter(sendingAdapter);
		StringSpinnerAdapter receivingAdapter = new StringSpinnerAdapter(this,
				R.layout.spinner_dropdown_layout, agencyNames);
		receivingAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		mSpinnerReceivingAgency.setAdapter(receivingAdapter);
	}

	private void saveAgencies() {

		// When neither spinner has an agency chosen, the click does nothing and the screen stays
		// open.
		if (mReceivingAgency != null || mSendingAgency != null) {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.saving));
			progressDialog.show();

			ElseUser currentUser = ElseUser.getCurrentUser();
			if (mSendingAgency != null) {
				currentUser.setAgencyOut(mSendingAgency.getAgencyId());
			} else {
				// An unchosen side is written as JSONObject.NULL, so a value stored earlier under
				// that key is cleared rather than kept.
				currentUser.put("agency_out", JSONObject.NULL);
			}
			if (mReceivingAgency != null) {
				currentUser.setAgencyIn(mReceivingAgency.getAgencyId());
			} else {
                currentUser.put("agency_in",  JSONObject.NULL);
			}

			// The callback dismisses the dialog and moves to the main screen whether or not e
			// reports a failure.
			currentUser.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					Log.e("Else", "saved user " + e);
					progressDialog.dismiss();
					goToMain();
				}
			});
		}

	}

	private void showInfoAlert() {
		// The OK handler is empty; the dialog closes on its own when the button is pressed.
		new AlertDialog.Builder(this)
				.setMessage(R.string.iapa_info)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	private void goToMain() {
		Intent intent = new Intent(SelectAgencyActivity.this, EMainActivity.class);
		startActivity(intent);
		// Zero for both animations makes the switch instant, and finish then removes this screen
		// so Back does not return to it.
		overridePendingTransition(0, 0);
		finish();
	}
}
