/*
 * Wraps one private SharedPreferences file named ElsePrefsFile. Each save opens an editor, puts a
 * single value and applies it, and each getter reads with a fixed or supplied default. The key
 * constants are the names callers pass in; ELSE_MAP_TYPE is also read by getMapType and written by
 * MapTypeManager.
 */
package com.beldero.elseplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

/**
 * Prefs file
 */

public class Prefs {

    public static final String PREFS_NAME = "ElsePrefsFile";
    public static final String LOKA_STARTUP_ALERT_SHOWED = "LOKA_STARTUP_ALERT_SHOWED";
    
    public static final String ELSE_MAP_TYPE = "ELSE_MAP_TYPE";
    public static final String ELSE_TELL_FRIENDS_SHOWED = "ELSE_TELL_FRIENDS_SHOWED";
    public static final String ELSE_INVITE_SWIPE_SHOWED = "ELSE_INVITE_SWIPE_SHOWED";
    public static final String ELSE_SEARCH_SWIPE_SHOWED = "ELSE_SEARCH_SWIPE_SHOWED";
    public static final String ELSE_MAP_TIP_PROFILE_SHOWED = "ELSE_MAP_TIP_PROFILE_SHOWED";
    public static final String SHOWED_SEARCH_AFTER_FIRST_STARTUP = "SHOWED_SEARCH_AFTER_FIRST_STARTUP";
    
    public static void saveStringValue(Context context , String value, String key) {

        SharedPreferences settings = getSharedPrefs(context);
        SharedPreferences.Editor editor = settings.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        editor.putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key) {

        // A missing key returns null.
        return getSharedPrefs(context).getString(key, null);
    }

    public static void saveBooleanValue(Context context, Boolean value, String key) {
        SharedPreferences settings = getSharedPrefs(context);
        SharedPreferences.Editor editor = settings.edit();
        // The value is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed for putBoolean.
        editor.putBoolean(key, value).apply();
    }

    public static SharedPreferences getSharedPrefs(Context context) {

        // MODE_PRIVATE limits the file to this app. Every helper goes through this method, so all
        // keys share one file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Boolean getBooleanValue(Context context, String key) {

        // A missing key reads as false.
        return getSharedPrefs(context).getBoolean(key, false);
    }

    public static Boolean getBooleanValue(Context context, String key, boolean defValue) {

        return getSharedPrefs(context).getBoolean(key, defValue);
    }

    public static void saveIntValue(Context context, int value, String key) {

        SharedPreferences settings = getSharedPrefs(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {

        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return getSharedPrefs(context).getInt(key, 0);
    }
    
    public static int getMapType(Context context) {
        
        // When nothing is saved, this defaults to MAP_TYPE_HYBRID; MapTypeManager subtracts one
        // from the value to get its list index.
        return getSharedPrefs(context).getInt(ELSE_MAP_TYPE, GoogleMap.MAP_TYPE_HYBRID);
    }
}
