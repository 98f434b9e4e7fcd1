/*
 * Routes app start by the is_password_protected_application flag; when the flag is false, nothing
 * happens and the start layout stays shown. With the flag set, a stored user goes to the main
 * screen unless they are a Facebook user whose account is not linked, in which case the screen
 * stays. With no stored user, the password screen opens and this one finishes.
 */
package com.beldero.elseplatform.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.parse.ParseFacebookUtils;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		boolean isPasswordProtected = getResources().getBoolean(
				R.bool.is_password_protected_application);
		if (isPasswordProtected) {
			ElseUser currentUser = ElseUser.getCurrentUser();
			if (currentUser != null) {
				boolean isFacebookUser = currentUser.isFacebookUser();
				if (!isFacebookUser
						|| ParseFacebookUtils.isLinked(currentUser)) {
					goToMain();
				}
			} else {
				// show the signup or login screen
				Intent intent = new Intent(this, EPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}

		}

	}

	private void goToMain() {
		Intent intent = new Intent(this, EMainActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
}
