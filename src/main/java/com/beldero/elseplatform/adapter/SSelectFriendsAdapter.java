/*
 * Shows SFriend entries as selectable rows with a name and picture, and mirrors the ListView's
 * checked state onto each row's checkable layout. updateList replaces the whole list, turning null
 * into an empty list, and refreshes the view. getView must be called with a ListView as parent,
 * since it reads the checked state from it.
 */
package com.beldero.elseplatform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.data.SFriend;
import com.beldero.elseplatform.ui.view.CheckableRelativeLayout;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Typefaces;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

public class SSelectFriendsAdapter extends BaseAdapter {
	
    /**
     * Starts empty, so getCount returns 0 until updateList supplies data.
     */
    private List<SFriend> friends = Collections.emptyList();
    private final Context mContext;
	
    public SSelectFriendsAdapter(Context context) {
        mContext = context;
    }
    
	public void updateList(List<SFriend> friends) {
        // Keeps the caller's list itself, not a copy, so later changes to it show after the next
        // refresh.
        if (friends != null) 
            this.friends = friends;
        else 
            this.friends = Collections.emptyList();
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public SFriend getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    View rowView = convertView;

		if (convertView == null) {
	        // Inflating against the parent with false resolves layout parameters while leaving
	        // attachment to the ListView.
	        rowView = LayoutInflater.from(mContext).inflate(R.layout.friend_invite_cell, parent, false);
	        holder = new ViewHolder();
	        holder.txtName = (TextView) rowView.findViewById(android.R.id.text1);
	        holder.imgFriend = (ImageView)rowView.findViewById(R.id.imgFriend);
	        holder.friendInviteLayout = (CheckableRelativeLayout) rowView.findViewById(R.id.friendInviteLayout);
	        rowView.setTag(holder);
	        
	    } else {
	        holder = (ViewHolder) rowView.getTag();
	    }
		
		SFriend friend = getItem(position);
		String name;
		// Without a full name, first and last names are joined with a space, so "Ana" and "Lee"
		// give "Ana Lee".
		if (friend.getFull_name() != null)
			name = friend.getFull_name();
		else 
			name = friend.getFirstName() + " " + friend.getLastName();
		
		holder.txtName.setText(name);
		
		holder.txtName.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
        
		String imageUrl = friend.getImage();
		String imagePath = friend.getImgPath();
		AQuery aq = new AQuery(mContext);
		
		// Image priority: remote URL first, then a local path decoded at size 50, then a
		// placeholder, which a missing local file gets too.
		if (imageUrl != null) {
			// AQuery loads the remote image with both its memory and file caches enabled.
			aq.id(holder.imgFriend).image(imageUrl, true, true, 0, 0, null, 0);
		} else if (imagePath != null) {
			Uri imageUri = Uri.parse(imagePath);
			Bitmap bm;
			try {
				bm = EUtils.decodeUri(imageUri, mContext, 50);
		        aq.id(holder.imgFriend).image(bm);			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
		        aq.id(holder.imgFriend).image(R.drawable.empty_placeholder);
			}
		} else {
	        aq.id(holder.imgFriend).image(R.drawable.empty_placeholder);		
		}
		
		// Checked state lives in the ListView, not in SFriend, so it is copied onto the recycled
		// row on every bind.
		ListView lv = (ListView) parent;
        holder.friendInviteLayout.setChecked(lv.isItemChecked(position));
        
        return rowView;
	}

	private static final class ViewHolder {
	    public TextView txtName;
	    public CheckableRelativeLayout friendInviteLayout;
	    public ImageView imgFriend;
	}
	
}
