package com.beldero.elseplatform.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.beldero.elseplatform.R;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.qb.commands.QBLoginCommand;
import com.quickblox.q_municate_core.utils.DialogUtils;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a screen's commands for the local broadcasts of the chat commands: each action name is
 * mapped to the Command that runs, on the main thread, with the broadcast's extras. While the
 * screen is resumed it also receives the global chat actions and hands them to its listener.
 */
public class ActivityHelper {

	private static final String TAG = "ActivityHelper";

	public static final String ACTION_GOT_CHAT_MESSAGE = "got_chat_message_action";
	public static final String ACTION_FORCE_RELOGIN = "force_relogin_action";
	public static final String ACTION_REFRESH_SESSION = "refresh_session_action";
	public static final String ACTION_FRIEND_ACTION = "friend_action_action";

	/**
	 * Text of a received chat message, shown by onReceiveMessage.
	 */
	public static final String EXTRA_CHAT_MESSAGE = "chat_message";

	private final Context context;
	private final GlobalActionsListener globalActionsListener;
	private final Map<String, Command> broadcastCommandMap = new HashMap<String, Command>();

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;
	private boolean registered;

	public interface GlobalActionsListener {

		void onReceiveChatMessageAction(Bundle extras);

		void onReceiveForceReloginAction(Bundle extras);

		void onReceiveRefreshSessionAction(Bundle extras);

		void onReceiveFriendActionAction(Bundle extras);
	}

	public ActivityHelper(Context context, GlobalActionsListener globalActionsListener) {
		this.context = context;
		this.globalActionsListener = globalActionsListener;
	}

	public void onCreate() {
		broadcastManager = LocalBroadcastManager.getInstance(context);
		broadcastReceiver = new ActionsReceiver();
	}

	public void onResume() {
		register();
	}

	public void onPause() {
		unregister();
	}

	public void addAction(String action, Command command) {
		broadcastCommandMap.put(action, command);
	}

	public void removeAction(String action) {
		broadcastCommandMap.remove(action);
	}

	/**
	 * Receives the actions added so far; while the screen is paused this waits for onResume.
	 */
	public void updateBroadcastActionList() {
		if (registered) {
			unregister();
			register();
		}
	}

	/**
	 * Shows the text of a chat message received while this screen is in front.
	 */
	public void onReceiveMessage(Bundle extras) {
		String message = extras.getString(EXTRA_CHAT_MESSAGE);
		if (message != null) {
			DialogUtils.showLong(context, message);
		}
	}

	/**
	 * Logs the chat user of this device in again.
	 */
	public void refreshSession() {
		AppSession.init(context);
		QBUser user = AppSession.getSession().getUser();
		if (user != null) {
			QBLoginCommand.start(context, new QBUser(user.getLogin(), context.getString(R.string.chat_password)));
		}
	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		for (String action : broadcastCommandMap.keySet()) {
			filter.addAction(action);
		}
		if (globalActionsListener != null) {
			filter.addAction(ACTION_GOT_CHAT_MESSAGE);
			filter.addAction(ACTION_FORCE_RELOGIN);
			filter.addAction(ACTION_REFRESH_SESSION);
			filter.addAction(ACTION_FRIEND_ACTION);
		}
		broadcastManager.registerReceiver(broadcastReceiver, filter);
		registered = true;
	}

	private void unregister() {
		if (registered) {
			broadcastManager.unregisterReceiver(broadcastReceiver);
			registered = false;
		}
	}

	private void onAction(String action, Bundle extras) {
		Command command = broadcastCommandMap.get(action);
		if (command != null) {
			try {
				command.execute(extras);
			} catch (Exception e) {
				Log.e(TAG, "command of " + action + " failed", e);
			}
		} else if (globalActionsListener != null) {
			if (ACTION_GOT_CHAT_MESSAGE.equals(action)) {
				globalActionsListener.onReceiveChatMessageAction(extras);
			} else if (ACTION_FORCE_RELOGIN.equals(action)) {
				globalActionsListener.onReceiveForceReloginAction(extras);
			} else if (ACTION_REFRESH_SESSION.equals(action)) {
				globalActionsListener.onReceiveRefreshSessionAction(extras);
			} else if (ACTION_FRIEND_ACTION.equals(action)) {
				globalActionsListener.onReceiveFriendActionAction(extras);
			}
		}
	}

	private class ActionsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			onAction(intent.getAction(), intent.getExtras() != null ? intent.getExtras() : new Bundle());
		}
	}
}
