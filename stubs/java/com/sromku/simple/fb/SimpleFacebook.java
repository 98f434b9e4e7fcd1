// Stands in for Simple Facebook (the sign-in and sharing service is not available here): nobody
// is ever logged in, and login and publish report failure to their listeners at once.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

    static final String NOT_AVAILABLE = "Facebook is not available on this device";

    private static SimpleFacebook instance;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public boolean isLogin() {
        return false;
    }

    public void login(OnLoginListener listener) {
        listener.onFail(NOT_AVAILABLE);
    }

    public void publish(Feed feed, OnPublishListener listener) {
        listener.onFail(NOT_AVAILABLE);
    }

    /** No Facebook screen is ever opened, so no result of one comes back here. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
