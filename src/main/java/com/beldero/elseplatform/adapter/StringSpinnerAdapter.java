package com.beldero.elseplatform.adapter;

import android.content.Context;

import java.util.List;

/**
 * SpinnerAdapter for labels built at run time (agencies, bus tours, hostels) instead of a string
 * array resource. The labels are copied when the adapter is made, so later changes to the list
 * are not shown.
 */
public class StringSpinnerAdapter extends SpinnerAdapter {

    public StringSpinnerAdapter(Context context, int resource, List<String> strings) {
        super(context, resource, strings.toArray(new String[strings.size()]));
    }
}
