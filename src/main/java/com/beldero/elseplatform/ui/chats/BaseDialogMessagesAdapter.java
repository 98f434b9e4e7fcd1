package com.beldero.elseplatform.ui.chats;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.view.MaskedImageView;
import com.beldero.elseplatform.ui.view.RoundedImageView;
import com.beldero.elseplatform.util.Consts;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.q_municate_core.models.AppSession;

/**
 * Cursor adapter base for the messages of one dialog (rows of the chat store's message table).
 * The cursor is queried again whenever the store's messages change, so new messages show up.
 */
public abstract class BaseDialogMessagesAdapter extends CursorAdapter {

    protected LayoutInflater layoutInflater;
    protected ScrollMessagesListener scrollMessagesListener;
    protected QBDialog dialog;

    public BaseDialogMessagesAdapter(Context context, Cursor cursor) {
        super(context, cursor, true);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Own and other people's messages have different row layouts, so a row is only reused for
     * a message of its own kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return isOwnMessage(cursor.getInt(cursor.getColumnIndex("sender_id"))) ? 0 : 1;
    }

    protected boolean isOwnMessage(int senderId) {
        return senderId == AppSession.getSession().getUser().getId();
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Hides the text and attachment parts of a recycled row; bindView shows the one it fills.
     */
    protected void resetUI(ViewHolder viewHolder) {
        setViewVisibility(viewHolder.textMessageView, View.GONE);
        setViewVisibility(viewHolder.attachMessageRelativeLayout, View.GONE);
        setViewVisibility(viewHolder.progressRelativeLayout, View.GONE);
    }

    protected String getAvatarUrlForCurrentUser() {
        return ElseUser.getCurrentUser().getPictureUrl();
    }

    /**
     * Loads the attached picture with its progress shown; once loaded the picture replaces the
     * progress and the list is scrolled to the bottom, as the row has grown.
     */
    protected void displayAttachImage(String attachUrl, final ViewHolder viewHolder) {
        ImageLoader.getInstance().displayImage(attachUrl, viewHolder.attachImageView, null,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setViewVisibility(viewHolder.progressRelativeLayout, View.GONE);
                        setViewVisibility(viewHolder.attachMessageRelativeLayout, View.VISIBLE);
                        if (scrollMessagesListener != null) {
                            scrollMessagesListener.onScrollToBottom();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setViewVisibility(viewHolder.progressRelativeLayout, View.GONE);
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        viewHolder.verticalProgressBar.setProgress(Math.round(100f * current / total));
                    }
                });
    }

    /**
     * Own messages have no avatar view, so a missing view is skipped.
     */
    protected void displayAvatarImage(String avatarUrl, ImageView imageView) {
        if (imageView != null) {
            ImageLoader.getInstance().displayImage(avatarUrl, imageView, Consts.UIL_USER_AVATAR_DISPLAY_OPTIONS);
        }
    }

    protected static class ViewHolder {

        public RoundedImageView avatarImageView;
        public TextView nameTextView;
        public TextView attachNameTextView;
        public RelativeLayout attachMessageRelativeLayout;
        public RelativeLayout progressRelativeLayout;
        public View textMessageView;
        public TextView messageTextView;
        public MaskedImageView attachImageView;
        public ProgressBar verticalProgressBar;
        public ProgressBar centeredProgressBar;
    }
}
