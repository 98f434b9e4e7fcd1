/*
 * Backs a sticky-header list that mixes users and hostels, each wrapped in a BaseProfileObject
 * whose type decides how a row is filled. The adapter holds the caller's own list, changes it
 * through removeUserWithId and addNotSelectedUsers, and redraws with notifyDataSetChanged. Every
 * position reports header id 1, so one header sits above all rows. getView binds each row and
 * sizes pictures from a third of the screen width. It routes taps on the row, picture, invite and
 * block buttons to an optional UserProfilesAdapterListener, finding the item by the position
 * stored in the tapped view's tag.
 */
package com.beldero.elseplatform.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.data.EHostel;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Typefaces;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class UserProfilesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final String TAG = "UserProfilesAdapter";

    /**
     * The same list object the caller passed in and getUsers returns; edits made elsewhere need a
     * notifyDataSetChanged call to show.
     */
    private final ArrayList<BaseProfileObject> users;
    private final Context mContext;

    public static final int PROFILE_USER = 0;
    public static final int PROFILE_HOSTEL = 1;

    public static final int PROFILES_TYPES = 2;

    /**
     * May be null; each click handler checks it at tap time, so it can be set after rows are
     * bound.
     */
    private UserProfilesAdapterListener mListener;
    private LayoutInflater mInflater;

    public UserProfilesAdapter(final Context context, final ArrayList<BaseProfileObject> users) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.users = users;
    }

    public void setUserProfilesAdapterListener(UserProfilesAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return PROFILES_TYPES;
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    public ArrayList<BaseProfileObject> getUsers() {
        return users;
    }

    /**
     * Removes the user profile whose object id matches userId, ignoring case, and skips hostel
     * entries. It then flags the last remaining selected user as the last profile user, so getView
     * draws the divider under that row. If several users match, the last match in list order is
     * removed. Example: with selected users A and B and unselected C, removing B marks A as last.
     * When nothing matches, the list is left as is and no redraw is requested.
     */
    public void removeUserWithId(String userId) {

        Log.e(TAG, "removeUserWithId "+userId);
        BaseProfileObject foundProfile = null;

        ArrayList<ElseUser> profileUsers = new ArrayList<>();
        for (BaseProfileObject profileObject : users) {
            if (profileObject.getProfileType() == BaseProfileObject.ProfileType.UserProfileType) {
                ElseUser user = (ElseUser)profileObject.getProfile();
                // getObjectId must not return null here, since equalsIgnoreCase is called on it.
                String userObjectId = user.getObjectId();
                Log.e(TAG, "userObjectId "+userObjectId);
                if (userObjectId.equalsIgnoreCase(userId)) {
                    foundProfile = profileObject;
                }
            }
        }

        Log.e(TAG, "foundUser " + foundProfile);

        if (foundProfile != null) {

            // Removed only after the scan ends, since removing inside the for-each loop would
            // throw ConcurrentModificationException.
            users.remove(foundProfile);

            for (BaseProfileObject profileObject : users) {
                if (profileObject.getProfileType() == BaseProfileObject.ProfileType.UserProfileType) {
                    ElseUser user = (ElseUser) profileObject.getProfile();
                    if (user.isSelectedProfileUser()) {
                        profileUsers.add(user);
                    }
                }
            }

            if (profileUsers != null && !profileUsers.isEmpty()) {
                ElseUser lastUser = profileUsers.get(profileUsers.size() - 1);
                lastUser.setLastProfileUser(true);
            }

            // One redraw covers both the removal and the flag change.
            notifyDataSetChanged();

        } else {
            Log.d(TAG, "user not found!");
        }

    }

    /**
     * Wraps each user as a user profile and appends them after the existing entries, in the given
     * order, with a single redraw; an empty list only triggers the redraw.
     */
    public void addNotSelectedUsers(List<ElseUser> notSelectedUsers) {

        ArrayList<BaseProfileObject> profileObjects = new ArrayList<>();
        for (ElseUser user : notSelectedUsers) {
            BaseProfileObject profileObject = new BaseProfileObject(BaseProfileObject.ProfileType.UserProfileType, user);
            profileObjects.add(profileObject);
        }

        users.addAll(profileObjects);

        notifyDataSetChanged();

    }

    @Override
    public long getHeaderId(int i) {
        // The same id for every position puts all rows under one sticky header.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter returns 0 for every position, so user and hostel rows share one recycling
        // pool, and getView therefore resets every view whose look depends on the profile type.
        return super.getItemViewType(position);
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        // The header layout is returned as inflated with no per-position content, so a recycled
        // header comes back unchanged.
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.layout_header_profiles,
                    viewGroup, false);

            convertView.setTag(holder);

        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        return convertView;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Each child is found once and cached in a ViewHolder set as the row's tag, so
            // recycled rows skip the lookups.
            rowView = mInflater.inflate(R.layout.profile_cell, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView) rowView.findViewById(R.id.txtName);

            viewHolder.image = (ImageView) rowView.findViewById(R.id.imgUser);

            viewHolder.viewLine = rowView.findViewById(R.id.viewLine);

            viewHolder.btnBlock = (Button)rowView.findViewById(R.id.btnBlock);
            viewHolder.btnInvite = (Button)rowView.findViewById(R.id.btnInvite);
            viewHolder.layoutProfile = (RelativeLayout)rowView.findViewById(R.id.profileCellLayout);

            viewHolder.imgBackground = (ImageView)rowView.findViewById(R.id.imgBackground);

            viewHolder.imgArrow = (ImageView)rowView.findViewById(R.id.imgArrow);
            viewHolder.txtSubTitle = (TextView)rowView.findViewById(R.id.txtSubTitle);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.txtName.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
        holder.txtSubTitle.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));

        // Handlers read the position back from the view's tag and fetch the item from users at tap
        // time, not at bind time.
        holder.layoutProfile.setTag(position);
        holder.layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    Integer position = (Integer) v.getTag();

                    BaseProfileObject profileObject = users.get(position);

                    mListener.onProfileClicked(profileObject, position);
                }
            }
        });

        holder.image.setTag(position);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    Integer position = (Integer) v.getTag();

                    BaseProfileObject profileObject = users.get(position);

                    mListener.onProfileClicked(profileObject, position);
                }
            }
        });

        final BaseProfileObject profileObject = users.get(position);
        // Rows are recycled across both profile types, so each branch sets the visibility of the
        // buttons, arrow, subtitle, background image and divider line itself.
        if (profileObject.getProfileType() == BaseProfileObject.ProfileType.UserProfileType) {
            ElseUser user = (ElseUser)profileObject.getProfile();

            Picasso.with(mContext).load(user.getPictureUrl()).into(holder.image);

            holder.txtName.setText(user.getName());

            // The divider shows only under the user flagged as last, the flag that
            // removeUserWithId keeps on the last selected user.
            if (user.isLastProfileUser()) {

                holder.viewLine.setVisibility(View.VISIBLE);
            } else {
                holder.viewLine.setVisibility(View.GONE);
            }

            holder.btnInvite.setTag(position);
            holder.btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        Integer position = (Integer) v.getTag();

                        BaseProfileObject profileObject = users.get(position);
                        // The cast requires the entry at the tagged position to still be a user
                        // profile.
                        ElseUser elseUser = (ElseUser)profileObject.getProfile();

                        mListener.onInviteClicked(elseUser);
                    }
                }
            });

            holder.btnBlock.setTag(position);
            holder.btnBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        Integer position = (Integer) v.getTag();

                        BaseProfileObject profileObject = users.get(position);
                        ElseUser elseUser = (ElseUser)profileObject.getProfile();

                        mListener.onBlockClicked(elseUser);
                    }

                }
            });

            // Buttons get the regular typeface on every bind of a user row, and hostel rows hide
            // them.
            holder.btnBlock.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
            holder.btnInvite.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));

            holder.btnBlock.setVisibility(View.VISIBLE);
            holder.btnInvite.setVisibility(View.VISIBLE);
            holder.imgArrow.setVisibility(View.GONE);
            holder.txtSubTitle.setVisibility(View.GONE);

            // Squares the picture to the cell width from getCellWidth.
            setupImage(holder.image);

            // User rows use the balloon color and hostel rows the screen background color, so
            // every bind must set it again.
            holder.layoutProfile.setBackgroundColor(mContext.getResources().getColor(R.color.profile_balloon_background_color));

            // A boolean resource turns the list background picture on; when on, it is stretched to
            // the row width and made as tall as one cell.
            if (mContext.getResources().getBoolean(R.bool.screen_background_image)) {
                holder.imgBackground.setVisibility(View.VISIBLE);
                holder.imgBackground.setImageDrawable(mContext.getResources().getDrawable(R.drawable.background_list));

                RelativeLayout.LayoutParams backgroundImageParams = (RelativeLayout.LayoutParams)holder.imgBackground.getLayoutParams();

                int cellWidth = getCellWidth();

                backgroundImageParams.height = cellWidth;
                backgroundImageParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

                holder.imgBackground.setLayoutParams(backgroundImageParams);
            } else {
                holder.imgBackground.setVisibility(View.GONE);
            }

        } else {
            // Hostel rows load a fixed drawable instead of a URL, hide the invite and block
            // buttons, and show the city as a subtitle next to an arrow.
            EHostel hostel = (EHostel)profileObject.getProfile();
            holder.imgBackground.setVisibility(View.GONE);
            holder.layoutProfile.setBackgroundColor(mContext.getResources().getColor(R.color.screen_background_color));
            Picasso.with(mContext).load(R.drawable.hostel_profile_image).into(holder.image);

            setupImage(holder.image);

            holder.btnBlock.setVisibility(View.GONE);
            holder.btnInvite.setVisibility(View.GONE);

            holder.imgArrow.setVisibility(View.VISIBLE);
            holder.txtSubTitle.setVisibility(View.VISIBLE);

            holder.txtName.setText(hostel.getHostelName());
            holder.txtSubTitle.setText(hostel.getAddressCity());

            if (hostel.isLastProfile()) {
                holder.viewLine.setVisibility(View.VISIBLE);
            } else {
                holder.viewLine.setVisibility(View.GONE);
            }
        }

        return rowView;
    }

    /**
     * Makes the image a square of one cell width; its parent must be a RelativeLayout, since the
     * layout params are cast to RelativeLayout.LayoutParams.
     */
    private void setupImage(ImageView image) {
        int cellWidth = getCellWidth();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)image.getLayoutParams();
        lp.height = cellWidth;
        lp.width = cellWidth;

        image.setLayoutParams(lp);
    }

    // A third of the usable screen width, but never less than 100dp
    private int getCellWidth() {
        // 58dp is taken off the screen width before dividing by three. For example, a 1080px
        // screen at density 3 gives (1080 - 174) / 3 = 302px, about 100.7dp, so it is kept. A
        // 480px screen at density 1.5 gives (480 - 87) / 3 = 131px, about 87dp, so it is raised to 150px.
        int usableWidth = (int)(EUtils.getScreenWidth(mContext)-EUtils.convertDpToPixel(58, mContext));
        // Integer division drops any remainder pixels.
        int cellWidth = usableWidth/3;

        // The dp value is truncated before the test, so a cell of 99.9dp counts as 99 and is
        // raised to 100dp.
        if ( ((int)EUtils.convertPixelsToDp(cellWidth, mContext)) < 100) {
            cellWidth = (int)EUtils.convertDpToPixel(100, mContext);
        }

        return cellWidth;
    }

    static class HeaderViewHolder {
        TextView text;
    }

    /**
     * Caches a row's child views; it is stored as the row's tag and read back on every bind.
     */
    static class ViewHolder {
        public Button btnBlock;
        public Button btnInvite;
        public TextView txtName;
        public RelativeLayout layoutProfile;
        public ImageView image;
        public View viewLine;

        public ImageView imgBackground;

        public ImageView imgArrow;
        public TextView txtSubTitle;
    }

    /**
     * Row and picture taps report the wrapped profile and its position, while invite and block
     * report only the user and can only be tapped on user rows, since hostel rows hide them.
     */
    public interface UserProfilesAdapterListener {
        void onProfileClicked(BaseProfileObject profileObject, int position);
        void onInviteClicked(ElseUser user);
        void onBlockClicked(ElseUser user);
    }
}
