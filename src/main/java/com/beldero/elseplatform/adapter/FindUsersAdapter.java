/*
 * Backs the find-person list with a caller-supplied list of ElseUser. getView inflates
 * find_person_cell only for a new row, caches its three views with the regular font in a
 * ViewHolder tag, and rebinds picture, name and location line on every call. Item ids are list
 * positions, so they change when the list changes.
 */
package com.beldero.elseplatform.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.util.Typefaces;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the find-person dialog: each user found by name with picture, name and the city the
 * user is in now. getItem returns the ElseUser, which the dialog hands to the map.
 */
public class FindUsersAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Held by reference, not copied; changes to it show once the adapter is notified.
     */
    private final ArrayList<ElseUser> users;

    public FindUsersAdapter(Context context, ArrayList<ElseUser> users) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public ElseUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a fresh row is set up here; a recycled convertView already carries its ViewHolder
        // and fonts from this branch.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.find_person_cell, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imgUser = (ImageView) rowView.findViewById(R.id.imgUser);
            viewHolder.txtName = (TextView) rowView.findViewById(R.id.txtName);
            viewHolder.txtSubTitle = (TextView) rowView.findViewById(R.id.txtSubTitle);

            viewHolder.txtName.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
            viewHolder.txtSubTitle.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        ElseUser user = users.get(position);

        // Picasso ties the request to the ImageView, so a recycled row shows this user's picture.
        Picasso.with(mContext).load(user.getPictureUrl()).into(holder.imgUser);
        holder.txtName.setText(user.getName());

        // Users with the same name are told apart by where they are now; without a known city
        // the line is hidden.
        String city = user.getCurrentLocationCity();
        if (TextUtils.isEmpty(city)) {
            holder.txtSubTitle.setVisibility(View.GONE);
        } else {
            String country = user.getCurrentLocationCountry();
            // E.g. city "Lisbon" and country "Portugal" give "Lisbon, Portugal"; an empty country
            // gives just "Lisbon".
            holder.txtSubTitle.setText(TextUtils.isEmpty(country) ? city : city + ", " + country);
            // VISIBLE must be restored here since a recycled row may have been hidden for a user
            // without a city.
            holder.txtSubTitle.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    static class ViewHolder {
        ImageView imgUser;
        TextView txtName;
        TextView txtSubTitle;
    }
}
