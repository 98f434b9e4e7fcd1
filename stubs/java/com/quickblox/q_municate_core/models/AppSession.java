// Replaces the chat core's session: the chat user logged in on this device, kept in
// SharedPreferences so that it is there again after the app restarts.
package com.quickblox.q_municate_core.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.quickblox.chat.QBChatService;
import com.quickblox.users.model.QBUser;

public class AppSession {

    private static final String PREFERENCES = "chat_session";
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String FULL_NAME = "full_name";
    private static final String EMAIL = "email";

    private static Context appContext;
    private static AppSession session;

    private final QBUser user;

    private AppSession(QBUser user) {
        this.user = user;
    }

    /**
     * Reads the stored session when the app (its application context) starts; the chat connection
     * of an earlier start is not kept.
     */
    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (application != appContext) {
            appContext = application;
            session = new AppSession(read(preferences()));
            QBChatService.reset();
        }
    }

    /**
     * Never null; its user is null while no chat user has logged in on this device.
     */
    public static synchronized AppSession getSession() {
        if (session == null) {
            session = new AppSession(appContext == null ? null : read(preferences()));
        }
        return session;
    }

    public static synchronized void startSession(Context context, QBUser user) {
        init(context);
        preferences().edit()
                .putInt(USER_ID, user.getId())
                .putString(LOGIN, user.getLogin())
                .putString(FULL_NAME, user.getFullName())
                .putString(EMAIL, user.getEmail())
                .commit();
        session = new AppSession(read(preferences()));
    }

    public QBUser getUser() {
        return user;
    }

    private static SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static QBUser read(SharedPreferences preferences) {
        if (!preferences.contains(USER_ID)) {
            return null;
        }
        QBUser user = new QBUser(preferences.getString(LOGIN, null), null);
        user.setId(preferences.getInt(USER_ID, 0));
        user.setFullName(preferences.getString(FULL_NAME, null));
        user.setEmail(preferences.getString(EMAIL, null));
        return user;
    }
}
