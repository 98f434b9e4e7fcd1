// Replaces the chat core's content provider: the device's chat store on SQLite (tables user_table,
// dialog_table, message_table) at the authority of ContentDescriptor; every change is announced on
// the table's URI, so cursors and loaders over it reload.
package com.quickblox.q_municate_core.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.beldero.elseplatform.ui.chats.ContentDescriptor;
import com.quickblox.q_municate_core.models.AppSession;

public class DatabaseProvider extends ContentProvider {

    public static final String USER_TABLE = "user_table";
    public static final String DIALOG_TABLE = "dialog_table";
    public static final String MESSAGE_TABLE = "message_table";

    private static final String DATABASE_NAME = "chat.db";
    private static final int DATABASE_VERSION = 1;

    // ContentDescriptor's match codes of the tables kept here
    private static final int USER_CODE = 10;
    private static final int DIALOG_CODE = 40;
    private static final int MESSAGE_CODE = 50;

    private SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        // The provider starts with the app's process, so the stored chat session is read here.
        AppSession.init(getContext());
        openHelper = new OpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = openHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + ContentDescriptor.AUTHORITY + "." + table(uri);
    }

    /**
     * Inserts or, for a row whose key (user_id, dialog_id) is stored already, replaces it; a
     * message already stored (same message_id) is kept as it is.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        int conflict = MESSAGE_TABLE.equals(table) ? SQLiteDatabase.CONFLICT_IGNORE : SQLiteDatabase.CONFLICT_REPLACE;
        long rowId = openHelper.getWritableDatabase().insertWithOnConflict(table, null, values, conflict);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static String table(Uri uri) {
        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case USER_CODE:
                return USER_TABLE;
            case DIALOG_CODE:
                return DIALOG_TABLE;
            case MESSAGE_CODE:
                return MESSAGE_TABLE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + USER_TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user_id INTEGER NOT NULL UNIQUE, "
                    + "full_name TEXT, "
                    + "email TEXT, "
                    + "login TEXT)");
            db.execSQL("CREATE TABLE " + DIALOG_TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "dialog_id TEXT NOT NULL UNIQUE, "
                    + "room_jid TEXT, "
                    + "name TEXT, "
                    + "photo TEXT, "
                    + "type TEXT NOT NULL, "
                    + "occupants_ids TEXT, "
                    + "owner_id INTEGER, "
                    + "last_message TEXT, "
                    + "last_date_sent INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + MESSAGE_TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "message_id TEXT NOT NULL UNIQUE, "
                    + "dialog_id TEXT NOT NULL, "
                    + "sender_id INTEGER NOT NULL, "
                    + "body TEXT, "
                    + "attach_file_url TEXT, "
                    + "time INTEGER NOT NULL, "
                    + "is_read INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is only version 1 so far.
        }
    }
}
