package com.beldero.elseplatform.ui.base;

/**
 * EBaseActivity for screens made of support fragments (BaseFragment, BaseDialogFragment), which
 * add and remove their commands for the chat commands' broadcasts while the screen runs.
 */
public class BaseLogeableActivity extends EBaseActivity {

	public void removeAction(String actionName) {
		activityHelper.removeAction(actionName);
	}

	public void updateBroadcastActionList() {
		activityHelper.updateBroadcastActionList();
	}
}
