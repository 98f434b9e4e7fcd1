package com.beldero.elseplatform.ui.base;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment of a BaseLogeableActivity: registers its commands through baseActivity.
 */
public class BaseDialogFragment extends DialogFragment {

	protected BaseLogeableActivity baseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseActivity = (BaseLogeableActivity) activity;
	}
}
