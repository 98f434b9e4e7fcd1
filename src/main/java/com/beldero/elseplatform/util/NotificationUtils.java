/*
 * Sends push notifications by calling the Parse Cloud function "push" with the recipients, the
 * alert text, a badge increment and a sound name. sendNotification first turns QuickBlox users
 * into their logins, the same values EChatUtils uses as Parse objectIds, and then delegates to
 * sendNotificationToUserIds.
 */
package com.beldero.elseplatform.util;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.quickblox.q_municate_core.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Utility class for pushing Notifications
 */

public final class NotificationUtils {

    private static final String TAG = "NotificationUtils";

    public static void sendNotification(String content, ArrayList<User> users) {
        List<String> userIds = EChatUtils.getUserLogins(users);
        sendNotificationToUserIds(content, userIds);

    }

    public static void sendNotificationToUserIds(String content, List<String> userIds) {
        Map<String, Object> data = new HashMap<>();
        data.put("users", userIds);
        data.put("alert", content);
        data.put("badge", "Increment");
        data.put("sound", "default.wav");

        // The call runs in the background and returns at once. Its result and any ParseException
        // are only logged, and nothing is reported back to the caller.
        ParseCloud.callFunctionInBackground("push", data
                , new FunctionCallback<Object>() {
                    public void done(Object success, ParseException e) {
                        Log.d(TAG, "Sent: " + success + " exception: " + e);
                    }
                });
    }
}
