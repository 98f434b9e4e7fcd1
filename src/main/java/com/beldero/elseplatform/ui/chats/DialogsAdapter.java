/*
 * Feeds an AdapterView with chat rows, each built from an EChatSource that holds either a chat
 * dialog or a push message. addChatSources appends entries, re-sorts the whole list newest first
 * by EChatSource.getLastMessageDate and asks the list to redraw, while removeChatDialogs drops
 * only the dialog entries and keeps push messages. getView recycles row views through a ViewHolder
 * kept as the row's tag and fills each row by source type. Private chats take their name and
 * avatar from the matched ElseUser, and group chats take theirs from the dialog and its owner.
 * Push messages get a logo and colour scheme chosen by comparing the sender's name with this app's
 * name, and avatar taps on dialog rows go to the DialogsAdapterListener given to the constructor.
 */
package com.beldero.elseplatform.ui.chats;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.model.PushObject;
import com.beldero.elseplatform.ui.view.RoundedImageView;
import com.beldero.elseplatform.util.Consts;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.ParseUsers;
import com.beldero.elseplatform.util.Typefaces;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.models.User;
import com.quickblox.q_municate_core.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DialogsAdapter extends BaseAdapter {

    /**
     * Rows in display order; after addChatSources it is sorted newest first, and positions passed
     * to getItem and getView index straight into it.
     */
    private ArrayList<EChatSource> mChatSources;
    protected final Context context;
    protected final LayoutInflater layoutInflater;
    /**
     * Receives avatar taps; it may be null, and then a tap does nothing because both click
     * handlers check it first.
     */
    private DialogsAdapterListener mListener;

    /**
     * The inflater is fetched once here and reused for every new row.
     */
    public DialogsAdapter(Context context, DialogsAdapterListener listener) {
        this.context = context;
        this.mChatSources = new ArrayList<EChatSource>();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
    }

    /**
     * Appends to the entries already held rather than replacing them, so passing the same entries
     * twice shows them twice. The comparator calls compareTo on the second argument's date, which
     * reverses the natural order: with dates of 10:00 and 11:00, the 11:00 entry ends up at
     * position 0. Push messages and dialogs are mixed in one order.
     */
    public void addChatSources(ArrayList<EChatSource> dialogs) {
        mChatSources.addAll(dialogs);

        // sort all sources by last message date, newest first
        Collections.sort(mChatSources, new Comparator<EChatSource>() {
            @Override
            public int compare(EChatSource eChatSource, EChatSource eChatSource2) {
                return (eChatSource2.getLastMessageDate()).compareTo(eChatSource.getLastMessageDate());
            }
        });
        // Makes the attached list query getCount and getView again; without it the list keeps
        // drawing the old rows.
        notifyDataSetChanged();
    }

    /**
     * Removes every dialog entry and keeps the push-message entries in their current order. It
     * does not call notifyDataSetChanged, so the list shows the change only once something else
     * triggers a redraw, such as a following addChatSources.
     */
    public void removeChatDialogs() {
        // Matches are collected first and removed afterwards, because removing from mChatSources
        // inside the for-each loop would throw ConcurrentModificationException.
        ArrayList<EChatSource> sourcesToRemove = new ArrayList<EChatSource>();
        for (EChatSource source : mChatSources) {
            if (source.getChatSourceType() == EChatSource.EChatSourceType.EChatSourceTypeDialog) {
                sourcesToRemove.add(source);
            }
        }
        if ((sourcesToRemove != null) && (!sourcesToRemove.isEmpty())) {
            mChatSources.removeAll(sourcesToRemove);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // All rows use the one list_item_dialog layout, so a recycled view may have shown either
        // source type before; each branch of getView therefore sets text, colours, background,
        // avatar and click listener again.
        return 1;
    }

    @Override
    public EChatSource getItem(int position) {
        // Indexes directly into mChatSources, so a position at or past getCount throws
        // IndexOutOfBoundsException.
        return mChatSources.get(position);
    }

    @Override
    public int getCount() {
        return mChatSources.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;
        // Reuse views
        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up only once. The ViewHolder stored
        // as the tag lets recycled rows skip findViewById. Fonts are set only here because they
        // are the same for every row.
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.list_item_dialog, null);
            viewHolder = new ViewHolder();

            viewHolder.dialogBackgroundLayout = (RelativeLayout) rowView.findViewById(R.id.chatDialogBackground);
            viewHolder.avatarImageView = (RoundedImageView) rowView.findViewById(R.id.avatar_imageview);
            viewHolder.nameTextView = (TextView) rowView.findViewById(R.id.name_textview);
            viewHolder.lastMessageTextView = (TextView) rowView.findViewById(R.id.last_message_textview);
            viewHolder.imgAccessor = (ImageView) rowView.findViewById(R.id.imgAccessor);
            viewHolder.imgBackground = (ImageView) rowView.findViewById(R.id.imgBackground);


            // Fonts
            viewHolder.nameTextView.setTypeface(Typefaces.get(context, context.getResources().getString(R.string.font_regular)));
            viewHolder.lastMessageTextView.setTypeface(Typefaces.get(context, context.getResources().getString(R.string.font_regular)));

            rowView.setTag(viewHolder);
        }

        // Read back from the tag in both cases, so any convertView passed in must have been
        // produced by this method.
        viewHolder = (ViewHolder) rowView.getTag();
        EChatSource chatSource = mChatSources.get(position);

        if (chatSource.getChatSourceType() == EChatSource.EChatSourceType.EChatSourceTypeDialog) {
            QBDialog dialog = chatSource.getDialog();
            // Private chat with a user
            if (dialog.getType().equals(QBDialogType.PRIVATE)) {
                // Get occupant id
                int occupantId = ChatUtils.getOccupantIdFromList(dialog.getOccupants());

                // getOccupantById never returns null. For an id missing from the local database it
                // gives a placeholder whose full name is the id, and the else branch below shows
                // that name.
                User occupant = getOccupantById(occupantId);

                // When no matching ElseUser exists, the row shows the chat user's own name and the
                // default logo, and opens no profile.
                final ElseUser elseUser = ParseUsers.getInstance().getParseUserWithLogin(occupant.getLogin());

                if (elseUser != null) {
                    // Shown as the user's name, then " | ", then the name returned by
                    // appNameForElseUser.
                    viewHolder.nameTextView.setText(elseUser.getName() + " | " + appNameForElseUser(elseUser));
                    // Display avatar
                    displayAvatarImage(elseUser.getPictureUrl(), viewHolder.avatarImageView);

                    // A new listener is set on every bind, so a recycled row opens the profile of
                    // the user now shown and not the one it showed before.
                    viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.openUserProfile(elseUser.getObjectId());
                            }
                        }
                    });

                } else {
                    viewHolder.nameTextView.setText(occupant.getFullName());
                    viewHolder.avatarImageView.setImageResource(R.drawable.elseglobe_logo);
                    // Cleared so a recycled row does not keep the profile listener of an earlier
                    // user.
                    viewHolder.avatarImageView.setOnClickListener(null);
                }


            }
            // Group chat
            else {

                // A group row is tied to the dialog's owner, whose id comes from
                // dialog.getUserId(), and not to its occupants.
                Integer ownerId = dialog.getUserId();

                User owner = getOccupantById(ownerId);

                final ElseUser elseUser;
                // If the owner is the signed-in chat user, ElseUser.getCurrentUser() is used; any
                // other owner is looked up by login, as in private chats.
                if (owner.getUserId() == AppSession.getSession().getUser().getId()) {
                    elseUser = ElseUser.getCurrentUser();
                } else {
                    elseUser = ParseUsers.getInstance().getParseUserWithLogin(owner.getLogin());
                }

                if (elseUser != null) {

                    viewHolder.nameTextView.setText(dialog.getName() + " | " + appNameForElseUser(elseUser));

                    // Set first, so a recycled row does not keep the previous row's avatar while
                    // the group image loads.
                    viewHolder.avatarImageView.setImageResource(R.drawable.elseglobe_logo);
                    // The dialog's own photo takes precedence, and the owner's picture is used
                    // only when the dialog has none.
                    if (dialog.getPhoto() != null) {
                        displayGroupPhotoImage(dialog.getPhoto(), viewHolder.avatarImageView);
                    } else {
                        displayGroupPhotoImage(elseUser.getPictureUrl(), viewHolder.avatarImageView);
                    }

                    viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.openUserProfile(elseUser.getObjectId());
                            }
                        }
                    });
                } else {
                    viewHolder.nameTextView.setText(dialog.getName());
                    viewHolder.avatarImageView.setImageResource(R.drawable.elseglobe_logo);
                    // With no matching owner and no dialog photo, the default logo set just above
                    // stays.
                    if (dialog.getPhoto() != null) {
                        displayGroupPhotoImage(dialog.getPhoto(), viewHolder.avatarImageView);
                    }
                    viewHolder.avatarImageView.setOnClickListener(null);
                }
            }
            // Set last message
            viewHolder.lastMessageTextView.setText(dialog.getLastMessage());

            viewHolder.nameTextView.setTextColor(context.getResources().getColor(R.color.chat_dialog_list_name_text_color));
            viewHolder.lastMessageTextView.setTextColor(context.getResources().getColor(R.color.chat_dialog_list_description_text_color));
            viewHolder.dialogBackgroundLayout.setBackgroundResource(R.drawable.list_item_background_selector);
            // SRC_IN keeps the accessor icon's shape and replaces its colour with the name colour.
            viewHolder.imgAccessor.setColorFilter(context.getResources().getColor(R.color.chat_dialog_list_name_text_color), PorterDuff.Mode.SRC_IN);

            // A boolean resource turns the background image on or off for dialog rows; push rows
            // always hide it.
            if (context.getResources().getBoolean(R.bool.screen_background_image)) {
                viewHolder.imgBackground.setVisibility(View.VISIBLE);
                viewHolder.imgBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.background_list));
            } else {
                viewHolder.imgBackground.setVisibility(View.GONE);
            }

        } else { //push message

            PushObject pushObject = chatSource.getPushObject();

            viewHolder.nameTextView.setText(pushObject.getPushTitle());
            // The push text is parsed as HTML, so markup in it becomes styled text and not literal
            // tags.
            viewHolder.lastMessageTextView.setText(Html.fromHtml(pushObject.getPushText()));

            String createdByClient = pushObject.getCreatedByClient();
            // The value from EUtils.getApplicationName is compared with the push's creator name to
            // choose the row's style.
            String appName = EUtils.getApplicationName(context);

            boolean hasOwnAppStyle = false;

            // Each branch needs both names to equal the same literal, ignoring case; the first
            // branch also accepts its first literal from any app. The first matching branch sets
            // its logo and hasOwnAppStyle. If either name is null or nothing matches, the push
            // keeps the default style. For example, a creator name equal to the app name apart
            // from case matches, while the same creator seen in a differently named app does not.
            if ((createdByClient != null) && (appName != null)) {
                if (createdByClient.equalsIgnoreCase("Greenhouse") ||
                        ((createdByClient.equalsIgnoreCase("Greenhouse Connect")) && appName.equalsIgnoreCase("Greenhouse Connect"))) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.greenhouse_logo);
                } else if (createdByClient.equalsIgnoreCase("Au Pairs Around") && appName.equalsIgnoreCase("Au Pairs Around")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.aupairsaround_logo);
                } else if (createdByClient.equalsIgnoreCase("IHH") && appName.equalsIgnoreCase("IHH")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.ihh_logo);
                } else if (createdByClient.equalsIgnoreCase("WEP") && appName.equalsIgnoreCase("WEP")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.wep_logo);
                } else if (createdByClient.equalsIgnoreCase("Find Backpackers") && appName.equalsIgnoreCase("Find Backpackers")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.findbackpackers_logo);
                } else if (createdByClient.equalsIgnoreCase("Greyhound") && appName.equalsIgnoreCase("Greyhound")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.greyhound_logo);
                } else if (createdByClient.equalsIgnoreCase("AIFS TravelBuddy") && appName.equalsIgnoreCase("AIFS TravelBuddy")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.aifs_logo);
                } else if (createdByClient.equalsIgnoreCase("My Education") && appName.equalsIgnoreCase("My Education")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.myeducation_logo);
                } else if (createdByClient.equalsIgnoreCase("Britannia Student Finder") && appName.equalsIgnoreCase("Britannia Student Finder")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.britannia_logo);
                } else if (createdByClient.equalsIgnoreCase("Careers&Services") && appName.equalsIgnoreCase("Careers&Services")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.careersservices_logo);
                } else if (createdByClient.equalsIgnoreCase("Kwantu") && appName.equalsIgnoreCase("Kwantu")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.kwantu_logo);
                } else if (createdByClient.equalsIgnoreCase("Fernweh") && appName.equalsIgnoreCase("Fernweh")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.fernweh_logo);
                } else if (createdByClient.equalsIgnoreCase("Hostel Guru") && appName.equalsIgnoreCase("Hostel Guru")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.hostelguru_logo);
                } else if (createdByClient.equalsIgnoreCase("ISX Connect") && appName.equalsIgnoreCase("ISX Connect")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.isx_logo);
                } else if (createdByClient.equalsIgnoreCase("Conservation Volunteers") && appName.equalsIgnoreCase("Conservation Volunteers")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.conservationvolunteers_logo);
                } else if (createdByClient.equalsIgnoreCase("GVDA") && appName.equalsIgnoreCase("GVDA")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.gvda_logo);
                } else if (createdByClient.equalsIgnoreCase("who's travelling") && appName.equalsIgnoreCase("who's travelling")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.saytc_logo);
                } else if (createdByClient.equalsIgnoreCase("Loka Social") && appName.equalsIgnoreCase("Loka Social")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.loka_logo);
                } else if (createdByClient.equalsIgnoreCase("Nomads") && appName.equalsIgnoreCase("Nomads")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.nomads_logo);
                } else if (createdByClient.equalsIgnoreCase("Find your Mojo") && appName.equalsIgnoreCase("Find your Mojo")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.mojo_logo);
                } else if (createdByClient.equalsIgnoreCase("Work and Travel") && appName.equalsIgnoreCase("Work and Travel")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.worktravel_logo);
                } else if (createdByClient.equalsIgnoreCase("OZ Experience") && appName.equalsIgnoreCase("OZ Experience")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.ozexperience_logo);
                } else if (createdByClient.equalsIgnoreCase("Au Pairs Only") && appName.equalsIgnoreCase("Au Pairs Only")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.iapa_logo);
                } else if (createdByClient.equalsIgnoreCase("Stepinside") && appName.equalsIgnoreCase("Stepinside")) {
                    hasOwnAppStyle = true;
                    viewHolder.avatarImageView.setImageResource(R.drawable.stepinside_logo);
                }

            }

            // Own-app pushes get the own_message colours. Every other push gets the else_message
            // colours and the default logo, which replaces whatever avatar a recycled row still
            // held.
            if (hasOwnAppStyle) {
                viewHolder.nameTextView.setTextColor(context.getResources().getColor(R.color.own_message_title_text_color));
                viewHolder.lastMessageTextView.setTextColor(context.getResources().getColor(R.color.own_message_description_text_color));
                viewHolder.dialogBackgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.own_message_background_color));
                viewHolder.imgAccessor.setColorFilter(context.getResources().getColor(R.color.own_message_title_text_color), PorterDuff.Mode.SRC_IN);
            } else {
                viewHolder.nameTextView.setTextColor(context.getResources().getColor(R.color.else_message_title_text_color));
                viewHolder.lastMessageTextView.setTextColor(context.getResources().getColor(R.color.else_message_description_text_color));
                viewHolder.dialogBackgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.else_message_background_color));
                viewHolder.avatarImageView.setImageResource(R.drawable.elseglobe_logo);
                viewHolder.imgAccessor.setColorFilter(context.getResources().getColor(R.color.else_message_title_text_color), PorterDuff.Mode.SRC_IN);
            }

            // Push rows never show the background image and never react to avatar taps.
            viewHolder.imgBackground.setVisibility(View.GONE);

            viewHolder.avatarImageView.setOnClickListener(null);

        }


        return rowView;


    }

    /**
     * Returns this app's name when the user's active app name equals it ignoring case, and
     * otherwise a fixed default name; a null active app name also gives the default. For example,
     * an active name "Foo" in an app named "foo" returns "foo", in the app's spelling.
     */
    private String appNameForElseUser(ElseUser elseUser) {
        String activeAppName = "Else Globe";
        String thisAppName = EUtils.getApplicationName(context);

        if ((elseUser.getActiveAppName() != null) && elseUser.getActiveAppName().equalsIgnoreCase(thisAppName)) {
            activeAppName = thisAppName;
        }

        return activeAppName;
    }

    /**
     * Looks the user up in the local database. When the user is absent it builds a placeholder
     * User with that id and the id as its full name, so id 42 gives the name "42".
     */
    public User getOccupantById(int id) {
        User user = DatabaseManager.getUserById(context, id);
        if (user == null) {
            user = new User();
            user.setUserId(id);
            user.setFullName("" + id);
        }
        return user;
    }

    /**
     * Both loaders hand the URL to the shared ImageLoader instance and differ only in the display
     * options from Consts, one set for user avatars and one for group avatars.
     */
    protected static void displayAvatarImage(String url, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, Consts.UIL_USER_AVATAR_DISPLAY_OPTIONS);
    }


    protected static void displayGroupPhotoImage(String url, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, Consts.UIL_GROUP_AVATAR_DISPLAY_OPTIONS);
    }


    /**
     * Holds the child views of one row so binding needs no lookups; it is stored as the row view's
     * tag.
     */
    private static class ViewHolder {

        private RelativeLayout dialogBackgroundLayout;
        public RoundedImageView avatarImageView;
        public TextView nameTextView;
        public TextView lastMessageTextView;
        public ImageView imgAccessor;
        public ImageView imgBackground;

    }


    /**
     * Implemented by the host screen; it receives the ElseUser object id of the tapped avatar on a
     * dialog row.
     */
    public interface DialogsAdapterListener {
        public void openUserProfile(String elseUserID);
    }

}
