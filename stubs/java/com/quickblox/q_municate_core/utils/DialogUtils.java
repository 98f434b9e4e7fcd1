// Replaces the chat core's dialog utilities: a long toast.
package com.quickblox.q_municate_core.utils;

import android.content.Context;
import android.widget.Toast;

public class DialogUtils {

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
