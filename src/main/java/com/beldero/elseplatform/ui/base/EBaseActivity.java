/*
 * Base activity that binds to QBService while the activity is started and reports start and stop
 * to Google Analytics. onCreate builds the ActivityHelper with a listener that forwards chat
 * messages and session refreshes to it, and onCreate, onResume and onPause pass through to the
 * helper. Subclasses override onSuccessAction, onFailAction and onConnectedToService, which are
 * empty here. The success and fail commands read the "action" string from their bundle and call
 * those hooks.
 */
package com.beldero.elseplatform.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.service.QBService;

public class EBaseActivity extends FragmentActivity {

	protected SuccessAction successAction;
	protected FailAction failAction;
	protected ActivityHelper activityHelper;

	/**
	 * Null until onServiceConnected runs, which then calls onConnectedToService.
	 */
	protected QBService service;

	private boolean bounded;
	private boolean doubleBackToExitPressedOnce;
	private ServiceConnection serviceConnection = new QBChatServiceConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Request our progress bar in the action bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		failAction = new FailAction();
		successAction = new SuccessAction();

		activityHelper = new ActivityHelper(this, new GlobalListener());

		activityHelper.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityHelper.onResume();
		// Registers successAction with the helper under the login_rest_success_action name on
		// every resume.
		addAction("login_rest_success_action", successAction);
	}

	@Override
	protected void onPause() {
		activityHelper.onPause();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		connectToService();

		// Start session for Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService();

		// Finish session for Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void unbindService() {
		// bounded is set when the bind is made, so a stop before onServiceConnected has run still
		// unbinds.
		if (bounded) {
			unbindService(serviceConnection);
		}
	}

	private void connectToService() {
		Intent intent = new Intent(this, QBService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bounded = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void addAction(String actionName, Command action) {
		activityHelper.addAction(actionName, action);
	}

	protected void onFailAction(String action) {

	}

	protected void onSuccessAction(String action) {

	}

	protected void onConnectedToService() {

	}

	private class QBChatServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			bounded = true;
			// The cast holds only for a QBService.QBServiceBinder; any other binder type would
			// throw ClassCastException.
			QBService.QBServiceBinder serviceBinder = (QBService.QBServiceBinder) binder;
			service = serviceBinder.getService();

			onConnectedToService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	public class FailAction implements Command {

		@Override
		public void execute(Bundle bundle) {
			String action = bundle.getString("action");
			onFailAction(action);
		}
	}

	public class SuccessAction implements Command {

		@Override
		public void execute(Bundle bundle) {
			String action = bundle.getString("action");
			onSuccessAction(action);
		}
	}

	private class GlobalListener implements ActivityHelper.GlobalActionsListener {

		@Override
		public void onReceiveChatMessageAction(Bundle extras) {
			activityHelper.onReceiveMessage(extras);
		}

		/**
		 * Force-relogin and friend actions are received but ignored.
		 */
		@Override
		public void onReceiveForceReloginAction(Bundle extras) {
		}

		@Override
		public void onReceiveRefreshSessionAction(Bundle extras) {
			activityHelper.refreshSession();
		}

		@Override
		public void onReceiveFriendActionAction(Bundle extras) {
		}

	}
}
