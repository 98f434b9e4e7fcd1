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
 * Grid cells of users: picture and first name. In the invite pane (inPost false) each cell also
 * shows the delete label, as a tap there takes the user off the invite list; in a post
 * (inPost true) a tap opens the profile, so the label is hidden.
 *
 * The list is held by reference: the invite pane removes users from it and then calls
 * notifyDataSetChanged.
 */
public class InviteUsersAdapters extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ArrayList<ElseUser> users;
    private final boolean inPost;
    private final boolean hasTextColor;
    private final int textColor;

    public InviteUsersAdapters(Context context, ArrayList<ElseUser> users, boolean inPost) {
        this(context, users, inPost, 0, false);
    }

    /**
     * The names are drawn in textColor instead of the layout's color.
     */
    public InviteUsersAdapters(Context context, ArrayList<ElseUser> users, boolean inPost, int textColor) {
        this(context, users, inPost, textColor, true);
    }

    private InviteUsersAdapters(Context context, ArrayList<ElseUser> users, boolean inPost, int textColor,
            boolean hasTextColor) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.users = users;
        this.inPost = inPost;
        this.textColor = textColor;
        this.hasTextColor = hasTextColor;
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
        View cellView = convertView;
        if (cellView == null) {
            cellView = mInflater.inflate(R.layout.invite_user_cell, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imgUser = (ImageView) cellView.findViewById(R.id.imgUser);
            viewHolder.txtFirstName = (TextView) cellView.findViewById(R.id.txtFirstName);
            viewHolder.txtDelete = (TextView) cellView.findViewById(R.id.txtDelete);

            viewHolder.txtFirstName.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
            viewHolder.txtDelete.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
            if (hasTextColor) {
                viewHolder.txtFirstName.setTextColor(textColor);
            }
            viewHolder.txtDelete.setVisibility(inPost ? View.GONE : View.VISIBLE);
            cellView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) cellView.getTag();
        ElseUser user = users.get(position);

        Picasso.with(mContext).load(user.getPictureUrl()).into(holder.imgUser);
        holder.txtFirstName.setText(getFirstName(user.getName()));

        return cellView;
    }

    /**
     * The part of the name before the first space, e.g. "Anna Maria Smith" gives "Anna".
     */
    private static String getFirstName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String trimmed = name.trim();
        int space = trimmed.indexOf(' ');
        return space < 0 ? trimmed : trimmed.substring(0, space);
    }

    static class ViewHolder {
        ImageView imgUser;
        TextView txtFirstName;
        TextView txtDelete;
    }
}
