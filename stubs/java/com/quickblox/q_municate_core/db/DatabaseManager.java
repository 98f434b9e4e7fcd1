// Replaces the chat core's store access: the users, dialogs and messages of the device's chat store
// (DatabaseProvider), read and written through the ContentResolver with parameterised SQL.
package com.quickblox.q_municate_core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.beldero.elseplatform.ui.chats.ContentDescriptor;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.q_municate_core.models.MessageCache;
import com.quickblox.q_municate_core.models.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DatabaseManager {

    private static final Uri USER_URI = Uri.withAppendedPath(ContentDescriptor.BASE_URI, DatabaseProvider.USER_TABLE);
    private static final Uri DIALOG_URI = Uri.withAppendedPath(ContentDescriptor.BASE_URI, DatabaseProvider.DIALOG_TABLE);
    private static final Uri MESSAGE_URI = Uri.withAppendedPath(ContentDescriptor.BASE_URI, DatabaseProvider.MESSAGE_TABLE);

    // ---- users

    public static void saveUser(Context context, User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("full_name", user.getFullName());
        values.put("email", user.getEmail());
        values.put("login", user.getLogin());
        context.getContentResolver().insert(USER_URI, values);
    }

    public static void saveUsers(Context context, Collection<User> users) {
        for (User user : users) {
            saveUser(context, user);
        }
    }

    /**
     * Null when the user is not stored.
     */
    public static User getUserById(Context context, int userId) {
        Cursor cursor = context.getContentResolver().query(USER_URI, null, "user_id = ?",
                new String[]{String.valueOf(userId)}, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            user.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            user.setLogin(cursor.getString(cursor.getColumnIndex("login")));
            return user;
        } finally {
            cursor.close();
        }
    }

    // ---- dialogs

    public static void saveDialog(Context context, QBDialog dialog) {
        ContentValues values = new ContentValues();
        values.put("dialog_id", dialog.getDialogId());
        values.put("room_jid", dialog.getRoomJid());
        values.put("name", dialog.getName());
        values.put("photo", dialog.getPhoto());
        values.put("type", dialog.getType().name());
        values.put("occupants_ids", TextUtils.join(",", dialog.getOccupants()));
        values.put("owner_id", dialog.getUserId());
        values.put("last_message", dialog.getLastMessage());
        values.put("last_date_sent", dialog.getLastMessageDateSent());
        context.getContentResolver().insert(DIALOG_URI, values);
    }

    /**
     * Makes the stored dialogs the given ones: those not among them are removed.
     */
    public static void saveDialogs(Context context, List<QBDialog> dialogs) {
        if (dialogs.isEmpty()) {
            context.getContentResolver().delete(DIALOG_URI, null, null);
            return;
        }
        String[] ids = new String[dialogs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = dialogs.get(i).getDialogId();
        }
        context.getContentResolver().delete(DIALOG_URI,
                "dialog_id NOT IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
        for (QBDialog dialog : dialogs) {
            saveDialog(context, dialog);
        }
    }

    /**
     * Null when the dialog is not stored.
     */
    public static QBDialog getDialogByDialogId(Context context, String dialogId) {
        Cursor cursor = context.getContentResolver().query(DIALOG_URI, null, "dialog_id = ?",
                new String[]{dialogId}, null);
        try {
            return cursor.moveToFirst() ? getDialogFromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * All stored dialogs, newest message first, loaded again whenever the dialogs change.
     */
    public static Loader<Cursor> getAllDialogsCursorLoader(Context context) {
        return new DialogsCursorLoader(context);
    }

    /**
     * Watches the dialogs itself rather than only through its cursor.
     */
    private static class DialogsCursorLoader extends CursorLoader {

        private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
        private boolean observing;

        DialogsCursorLoader(Context context) {
            super(context, DIALOG_URI, null, null, null, "last_date_sent DESC");
        }

        @Override
        protected void onStartLoading() {
            if (!observing) {
                getContext().getContentResolver().registerContentObserver(DIALOG_URI, false, observer);
                observing = true;
            }
            super.onStartLoading();
        }

        @Override
        protected void onReset() {
            super.onReset();
            if (observing) {
                getContext().getContentResolver().unregisterContentObserver(observer);
                observing = false;
            }
        }
    }

    /**
     * The dialog of the cursor's current row of dialog_table.
     */
    public static QBDialog getDialogFromCursor(Cursor cursor) {
        QBDialog dialog = new QBDialog();
        dialog.setDialogId(cursor.getString(cursor.getColumnIndex("dialog_id")));
        dialog.setRoomJid(cursor.getString(cursor.getColumnIndex("room_jid")));
        dialog.setName(cursor.getString(cursor.getColumnIndex("name")));
        dialog.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        dialog.setType(QBDialogType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
        ArrayList<Integer> occupants = new ArrayList<Integer>();
        String occupantsIds = cursor.getString(cursor.getColumnIndex("occupants_ids"));
        if (!TextUtils.isEmpty(occupantsIds)) {
            for (String id : occupantsIds.split(",")) {
                occupants.add(Integer.valueOf(id));
            }
        }
        dialog.setOccupantsIds(occupants);
        int ownerColumn = cursor.getColumnIndex("owner_id");
        dialog.setUserId(cursor.isNull(ownerColumn) ? null : cursor.getInt(ownerColumn));
        dialog.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
        dialog.setLastMessageDateSent(cursor.getLong(cursor.getColumnIndex("last_date_sent")));
        return dialog;
    }

    // ---- messages

    public static void saveMessage(Context context, MessageCache message) {
        ContentValues values = new ContentValues();
        values.put("message_id", message.getId());
        values.put("dialog_id", message.getDialogId());
        values.put("sender_id", message.getSenderId());
        values.put("body", message.getMessage());
        values.put("attach_file_url", message.getAttachUrl());
        values.put("time", message.getTime());
        values.put("is_read", message.isRead() ? 1 : 0);
        context.getContentResolver().insert(MESSAGE_URI, values);
    }

    public static void updateMessageReadStatus(Context context, String messageId, boolean read) {
        ContentValues values = new ContentValues();
        values.put("is_read", read ? 1 : 0);
        context.getContentResolver().update(MESSAGE_URI, values, "message_id = ?", new String[]{messageId});
    }

    /**
     * The dialog's stored messages, oldest first; the cursor is told when messages change.
     */
    public static Cursor getAllDialogMessagesByDialogId(Context context, String dialogId) {
        return context.getContentResolver().query(MESSAGE_URI, null, "dialog_id = ?", new String[]{dialogId},
                "time ASC, _id ASC");
    }

    /**
     * The message of the cursor's current row of message_table.
     */
    public static MessageCache getMessageCacheFromCursor(Cursor cursor) {
        return new MessageCache(
                cursor.getString(cursor.getColumnIndex("message_id")),
                cursor.getString(cursor.getColumnIndex("dialog_id")),
                cursor.getInt(cursor.getColumnIndex("sender_id")),
                cursor.getString(cursor.getColumnIndex("body")),
                cursor.getString(cursor.getColumnIndex("attach_file_url")),
                cursor.getLong(cursor.getColumnIndex("time")),
                cursor.getInt(cursor.getColumnIndex("is_read")) != 0);
    }
}
