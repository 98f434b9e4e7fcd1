package com.beldero.elseplatform.helper;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend data of password-protected builds: the one-time access codes (class "AccessCode",
 * columns code and used) and the agencies (class "Agency", column name). Both calls always answer
 * their listener.
 */
public class EPasswordsDataManager {

    private static final String TAG = "EPasswordsDataManager";

    public interface OnPasswordCheckListener {
        void onPasswordChecked(boolean result);
    }

    public interface OnDownloadAgenciesListener {
        void onAgenciesDownloaded(ArrayList<EAgency> agencies);
    }

    /**
     * A code is valid once: a stored, unused code is marked used and answers true; an unknown or
     * used code, or a failing backend, answers false.
     */
    public static void checkPassword(String password, final OnPasswordCheckListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AccessCode");
        query.whereEqualTo("code", password);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> codes, ParseException e) {
                if (e != null) {
                    Log.e(TAG, "access code not checked " + e);
                    listener.onPasswordChecked(false);
                    return;
                }

                ParseObject unusedCode = null;
                for (ParseObject code : codes) {
                    if (!code.getBoolean("used")) {
                        unusedCode = code;
                        break;
                    }
                }

                if (unusedCode == null) {
                    listener.onPasswordChecked(false);
                } else {
                    unusedCode.put("used", true);
                    unusedCode.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Log.e(TAG, "access code not marked used " + e);
                            }
                            listener.onPasswordChecked(e == null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Answers the agencies sorted by name; an empty list when the backend fails.
     */
    public static void downloadAgenciesWithListener(final OnDownloadAgenciesListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Agency");
        query.orderByAscending("name");
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                ArrayList<EAgency> agencies = new ArrayList<EAgency>();
                if (e != null) {
                    Log.e(TAG, "agencies not downloaded " + e);
                } else {
                    for (ParseObject object : objects) {
                        agencies.add(new EAgency(object));
                    }
                }
                listener.onAgenciesDownloaded(agencies);
            }
        });
    }
}
