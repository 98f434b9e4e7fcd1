/*
 * Geocodes a place name off the main thread. The name is passed as the first argument to execute,
 * doInBackground asks the platform Geocoder for up to three matching addresses, and onPostExecute
 * hands the result to the listener given at construction, on the main thread. The listener
 * receives null when the name is null or the lookup throws IOException.
 */
package com.beldero.elseplatform.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

/**
 * Downloads possible destinations
 */

public class DownloadDestinationsTask extends AsyncTask<String, Void, List<Address>> {

    private DownloadDestinationsTaskListener downloadDestinationsTaskListener;
    private Context mContext;


    public DownloadDestinationsTask(Context context, DownloadDestinationsTaskListener downloadDestinationsTaskListener) {
        this.downloadDestinationsTaskListener = downloadDestinationsTaskListener;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<Address> doInBackground(String... strings) {

        List<Address> addresses = null;
        Geocoder gc = new Geocoder(mContext);
        try {

            // Only the first argument is read. Calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException here, and it is not caught because the catch handles
            // only IOException.
            String name = strings[0];

            if (name != null)
                addresses = gc.getFromLocationName(name, 3);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This is null when no lookup ran or the lookup failed.
        return addresses;
    }

    @Override
    protected void onPostExecute(List<Address> destinations) {

        // With no listener, the result is simply dropped.
        if (downloadDestinationsTaskListener != null) {
            downloadDestinationsTaskListener.onDestinationsFound(destinations);
        }
    }

    public static interface DownloadDestinationsTaskListener {
        /**
         * Called as soon as destinations are found
         *
         * @param destinations
         */
        void onDestinationsFound(List<Address> destinations);
    }
}
