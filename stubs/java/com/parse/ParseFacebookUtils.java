// Stands in for Parse's Facebook-v3 utilities (ParseFacebookUtils), which parse-android 1.13.1 does
// not ship. Facebook is not available here: no session is open, and logIn fails through its
// callback. isLinked reads the user's Parse auth data, as the real one does.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.util.Collection;

public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    /** Whether the user's account carries Facebook auth data. */
    public static boolean isLinked(ParseUser user) {
        return user.isLinked("facebook");
    }

    /** Fails on the main looper with OTHER_CAUSE: there is no Facebook to log in with. */
    public static void logIn(Collection<String> permissions, Activity activity, final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Facebook is not available"));
            }
        });
    }

    /** No Facebook login screen is ever opened, so there is no result to finish. */
    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
    }

    /** The open Facebook session: none, as Facebook is not available. */
    public static Session getSession() {
        return null;
    }
}
