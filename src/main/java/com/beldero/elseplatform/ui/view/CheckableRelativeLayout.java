/*
 * Holds a checked flag and rebuilds the drawable state only when the flag changes.
 * onCreateDrawableState then adds the checked state on top of the parent's states.
 */
package com.beldero.elseplatform.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with a checked state. Being checked adds state_checked to its drawable state,
 * so a selector background, and children with duplicateParentState, show the check.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * Exactly one entry, matching the single spare slot reserved in onCreateDrawableState.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again skips refreshDrawableState, so no redraw is triggered.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked. For
        // example, if the parent reports 3 states, the array holds at least 4.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
