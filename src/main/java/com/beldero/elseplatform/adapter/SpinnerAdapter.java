/*
 * Supplies a fixed array of strings to a spinner, either loaded from a string-array resource or
 * passed in. It draws both the closed selection and the drop-down rows in the regular typeface
 * named by a string resource. The base ArrayAdapter holds no items here: getItem and getCount
 * serve the array instead, and the base class builds each row's text from getItem.
 */
package com.beldero.elseplatform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.util.Typefaces;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private static final String TAG = "SpinnerAdapter";

    private String[] resourceArray;
    private Context context;

    /**
     * The constructor is similar to the base class.
     */
    public SpinnerAdapter(Context context, int resource, int stringArrayResourceId) {
        // Calls the base constructor with no items, so the base list stays empty and getCount and
        // getItem below must serve the array.
        super(context, resource);

        this.context = context;

        // get all the strings from the STR array
        resourceArray = context.getResources().getStringArray(stringArrayResourceId);
    }

    public SpinnerAdapter(Context context, int resource, String[] stringArray) {
        super(context, resource);

        this.context = context;

        // Keeps the caller's array reference; no copy is made.
        this.resourceArray = stringArray;
    }

    @Override
    public String getItem(int pos) {
        // Throws ArrayIndexOutOfBoundsException for a position outside 0 to getCount() minus one.
        return resourceArray[pos];
    }

    @Override
    public int getCount() {
        return resourceArray.length;
    }

    /**
     * This is responsible for what the selected item looks like.
     */
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Makes the closed row transparent so whatever lies behind it is visible.
        v.setBackgroundColor(Color.TRANSPARENT);

        // The cast below requires the row layout's root to be a TextView, and the font is looked
        // up again on every bind.
        Typeface myTypeface = Typefaces.get(context, context.getResources().getString(R.string.font_regular));
        ((TextView) v).setTypeface(myTypeface);

        return v;
    }

    /**
     * This is responsible for what the spinners items look like.
     */
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);

        // Drop-down rows keep their layout's background and only get the regular typeface.
        Typeface myTypeface = Typefaces.get(context, context.getResources().getString(R.string.font_regular));
        ((TextView) v).setTypeface(myTypeface);

        return v;
    }
}
