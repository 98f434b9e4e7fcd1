package com.beldero.elseplatform.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * A fragment of a BaseLogeableActivity: registers its commands through baseActivity, and uses
 * failAction for the chat commands that fail.
 */
public class BaseFragment extends Fragment {

	protected BaseLogeableActivity baseActivity;
	protected BaseLogeableActivity.FailAction failAction;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseActivity = (BaseLogeableActivity) activity;
		failAction = baseActivity.failAction;
	}
}
