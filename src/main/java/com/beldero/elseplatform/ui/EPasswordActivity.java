/*
 * Gates entry behind a password. The login button sends the typed text to
 * EPasswordsDataManager.checkPassword, and its listener either moves on to ELoginActivity or shows
 * a toast saying the password is not valid or already used. An indeterminate progress dialog
 * covers the asynchronous check.
 */
package com.beldero.elseplatform.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.helper.EPasswordsDataManager;
import com.beldero.elseplatform.util.Typefaces;

public class EPasswordActivity extends Activity {
	
	private EditText mTxtPassword;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		Typeface fontTypeSpace = Typefaces.get(this, getResources().getString(R.string.font_regular));
		
		mTxtPassword = (EditText) findViewById(R.id.txtPassword);
		mTxtPassword.setTypeface(fontTypeSpace);
		
		View btnLogin = findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkPassword();
			}
		});
	}
	
	
	/**
	 * CHeck if the specified password is part fot the list of valid passwords
	 * 	
	 */
	private void checkPassword() {
		
		// The dialog is dismissed only inside the listener, so it stays on screen until
		// onPasswordChecked is called, whatever the result.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		
		EPasswordsDataManager.checkPassword(mTxtPassword.getText().toString(), new EPasswordsDataManager.OnPasswordCheckListener() {
			
			@Override
			public void onPasswordChecked(boolean result) {
				progressDialog.dismiss();
				if(result) { //valid password found
					goToLogin();
					
				} else { //show error
					Toast.makeText(EPasswordActivity.this, R.string.password_not_valid_or_already_used, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Go to the login Activity
	 */
	private void goToLogin() {
		Intent i = new Intent(this, ELoginActivity.class);
		startActivity(i);
		// Passing 0 for both animations switches screens with no transition. finish() removes this
		// screen, so Back from the login screen does not return to the password prompt.
		overridePendingTransition(0, 0);
		finish();
	}

}
