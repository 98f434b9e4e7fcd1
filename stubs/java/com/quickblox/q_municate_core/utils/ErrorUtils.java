// Replaces the chat core's error utilities: an error shown as a toast.
package com.quickblox.q_municate_core.utils;

import android.content.Context;
import android.widget.Toast;

public class ErrorUtils {

    public static void showError(Context context, String error) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, Exception exception) {
        showError(context, exception.getMessage());
    }
}
