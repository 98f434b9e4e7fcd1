package com.beldero.elseplatform.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.service.QBService;
import com.quickblox.q_municate_core.utils.ErrorUtils;

/**
 * The support-library counterpart of EBaseActivity, for screens made of fragments: binds to
 * QBService while started and runs the commands that the screen and its fragments (BaseFragment,
 * BaseDialogFragment) register for the chat commands' broadcasts.
 */
public class BaseLogeableActivity extends FragmentActivity {

	protected FailAction failAction;
	protected ActivityHelper activityHelper;

	protected QBService service;

	private boolean bounded;
	private ServiceConnection serviceConnection = new QBChatServiceConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Ready before super.onCreate, which attaches the fragments restored from a saved state
		failAction = new FailAction();

		activityHelper = new ActivityHelper(this, new GlobalListener());

		activityHelper.onCreate();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityHelper.onResume();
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
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService();
	}

	private void unbindService() {
		if (bounded) {
			unbindService(serviceConnection);
			bounded = false;
		}
	}

	private void connectToService() {
		Intent intent = new Intent(this, QBService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void addAction(String actionName, Command action) {
		activityHelper.addAction(actionName, action);
	}

	public void removeAction(String actionName) {
		activityHelper.removeAction(actionName);
	}

	public void updateBroadcastActionList() {
		activityHelper.updateBroadcastActionList();
	}

	protected void onFailAction(String action) {

	}

	protected void onConnectedToService() {

	}

	private class QBChatServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			bounded = true;
			QBService.QBServiceBinder serviceBinder = (QBService.QBServiceBinder) binder;
			service = serviceBinder.getService();

			onConnectedToService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * Shows the error that a failed chat command sent ("error" extra) and passes the "action"
	 * string on to onFailAction.
	 */
	public class FailAction implements Command {

		@Override
		public void execute(Bundle bundle) {
			Exception error = (Exception) bundle.getSerializable("error");
			if (error != null) {
				ErrorUtils.showError(BaseLogeableActivity.this, error);
			}
			String action = bundle.getString("action");
			onFailAction(action);
		}
	}

	private class GlobalListener implements ActivityHelper.GlobalActionsListener {

		@Override
		public void onReceiveChatMessageAction(Bundle extras) {
			activityHelper.onReceiveMessage(extras);
		}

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
