/*
 * Builds and binds the rows of a group chat's message list from a message cursor. newView chooses
 * the layout by whether the current user sent the message: only opponent rows show an avatar. It
 * caches the row's child views in a ViewHolder stored as the view's tag. bindView reads that
 * holder back, fills the name line and either the text or the attachment, and marks opponent
 * messages read in the database once they are bound.
 */
package com.beldero.elseplatform.ui.chats;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.view.MaskedImageView;
import com.beldero.elseplatform.ui.view.RoundedImageView;
import com.beldero.elseplatform.util.ParseUsers;
import com.beldero.elseplatform.util.Typefaces;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.MessageCache;
import com.quickblox.q_municate_core.models.User;

public class GroupDialogMessagesAdapter extends BaseDialogMessagesAdapter {

    /**
     * The listener and dialog are stored in fields that BaseDialogMessagesAdapter declares.
     */
    public GroupDialogMessagesAdapter(Context context, Cursor cursor, ScrollMessagesListener scrollMessagesListener,
            QBDialog dialog) {
        super(context, cursor);
        this.scrollMessagesListener = scrollMessagesListener;
        this.dialog = dialog;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = new ViewHolder();
        
        // Reads the sender id straight from the "sender_id" column to choose the layout before any
        // full message object is built.
        int senderId = cursor.getInt(cursor.getColumnIndex("sender_id"));
        boolean ownMessage = isOwnMessage(senderId);

        if (ownMessage) {
            view = layoutInflater.inflate(R.layout.list_item_message_own, null, true);
        } else {
            view = layoutInflater.inflate(R.layout.list_item_group_message_opponent, null, true);

            // avatarImageView is set only for opponent rows; in own-message rows it stays null.
            viewHolder.avatarImageView = (RoundedImageView) view.findViewById(R.id.avatar_imageview);
            setViewVisibility(viewHolder.avatarImageView, View.VISIBLE);
        }

        viewHolder.nameTextView = (TextView) view.findViewById(R.id.name_textview);
        // Both name views are made visible here; bindView fills the one that fits the message
        // kind.
        setViewVisibility(viewHolder.nameTextView, View.VISIBLE);
        viewHolder.attachNameTextView = (TextView) view.findViewById(R.id.attach_name_textview);
        setViewVisibility(viewHolder.attachNameTextView, View.VISIBLE);
        viewHolder.nameTextView.setTypeface(Typefaces.get(context, context.getResources().getString(R.string.font_regular)));
        viewHolder.attachNameTextView.setTypeface(Typefaces.get(context, context.getResources().getString(R.string.font_regular)));

        viewHolder.attachMessageRelativeLayout = (RelativeLayout) view.findViewById(R.id.attach_message_relativelayout);
        viewHolder.progressRelativeLayout = (RelativeLayout) view.findViewById(R.id.progress_relativelayout);


        viewHolder.textMessageView = view.findViewById(R.id.text_message_view);

        viewHolder.messageTextView = (TextView) view.findViewById(R.id.message_textview);

        viewHolder.attachImageView = (MaskedImageView) view.findViewById(R.id.attach_imageview);
        viewHolder.verticalProgressBar = (ProgressBar) view.findViewById(R.id.vertical_progressbar);
        viewHolder.verticalProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vertical_progressbar));
        viewHolder.centeredProgressBar = (ProgressBar) view.findViewById(R.id.centered_progressbar);

        viewHolder.messageTextView.setTypeface(Typefaces.get(context,context.getResources().getString(R.string.font_regular)));

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView; resetUI clears what the recycled row showed for its
        // previous message.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String avatarUrl = null;

        MessageCache messageCache = DatabaseManager.getMessageCacheFromCursor(cursor);
        
        boolean ownMessage = isOwnMessage(messageCache.getSenderId());
        boolean isAttachment = !TextUtils.isEmpty(messageCache.getAttachUrl());

        resetUI(viewHolder);

        if (ownMessage) {
            avatarUrl = getAvatarUrlForCurrentUser();
            // Message times are stored in seconds and multiplied by 1000 for milliseconds. A
            // message sent 300 seconds ago shows as "5 minutes ago".
            String nameText = DateUtils.getRelativeTimeSpanString(messageCache.getTime()*1000l,
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
            if (isAttachment) {
                viewHolder.attachNameTextView.setText(nameText);
            } else {
                viewHolder.nameTextView.setText(nameText);
            }
        } else {
            // A sender missing from the local user table is shown as having left the chat. A
            // sender who is present but not found among the Parse users gets no name line.
            User senderFriend = DatabaseManager.getUserById(context, messageCache.getSenderId());
            if (senderFriend != null) {
                String senderName = "";
                ElseUser elseUser = ParseUsers.getInstance().getParseUserWithLogin(senderFriend.getLogin());
                if (elseUser != null) {
                    senderName = elseUser.getName();
                    avatarUrl = elseUser.getPictureUrl();
                    // Opponent rows show "name | city | relative time". The line goes into the
                    // attachment's name view for attachments and into the text name view
                    // otherwise.
                    String nameText = senderName + " | " + elseUser.getCurrentLocationCity() + " | " + DateUtils.getRelativeTimeSpanString(messageCache.getTime()*1000l,
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
                    if (isAttachment) {
                        viewHolder.attachNameTextView.setText(nameText);
                    } else {
                        viewHolder.nameTextView.setText(nameText);
                    }
                }
            } else {
                viewHolder.nameTextView.setText(R.string.user_left_chat);
            }
        }

        // A non-empty attach URL makes the row an attachment. It shows the progress area while the
        // image loads, and the text bubble stays as resetUI left it.
        if (isAttachment) {
            setViewVisibility(viewHolder.progressRelativeLayout, View.VISIBLE);
            displayAttachImage(messageCache.getAttachUrl(), viewHolder);
            viewHolder.attachNameTextView.setVisibility(View.VISIBLE);
        } else {
            setViewVisibility(viewHolder.textMessageView, View.VISIBLE);
            setViewVisibility(viewHolder.attachMessageRelativeLayout, View.GONE);
            viewHolder.messageTextView.setText(messageCache.getMessage());
        }

        // Only opponent messages are marked read, in the cached object and in the database, when
        // their row is bound.
        if (!messageCache.isRead() && !ownMessage) {
            messageCache.setRead(true);
            DatabaseManager.updateMessageReadStatus(context, messageCache.getId(), true);
        }
        displayAvatarImage(avatarUrl, viewHolder.avatarImageView);
    }

}
