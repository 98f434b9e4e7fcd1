package com.beldero.elseplatform.helper;

import android.util.Log;

import com.beldero.elseplatform.data.EBusTour;
import com.beldero.elseplatform.data.EHostel;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton keeping the map data of the brands: the hostels (Parse class "Hostel") and the bus
 * tours (Parse class "BusTour"), each loaded from the backend and kept once loaded.
 */
public class EMapDataManager {

    private static final String TAG = "EMapDataManager";

    private static EMapDataManager mInstance;

    private ArrayList<EHostel> mHostels;
    private ArrayList<EBusTour> mBusTours;

    public interface OnHostelListener {
        void onDownloadHostels(ArrayList<EHostel> hostels);
    }

    public interface OnBusTourListener {
        void onDownloadBusTours(ArrayList<EBusTour> busTours);
    }

    public static EMapDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new EMapDataManager();
        }
        return mInstance;
    }

    /**
     * The loaded hostels, or null while none were loaded.
     */
    public ArrayList<EHostel> getHostels() {
        return mHostels;
    }

    /**
     * The loaded bus tours, or null while none were loaded.
     */
    public ArrayList<EBusTour> getBusTours() {
        return mBusTours;
    }

    /**
     * The loaded hostel with that id, or null.
     */
    public EHostel getHostelWithHostelId(String hostelId) {
        if (mHostels != null) {
            for (EHostel hostel : mHostels) {
                if (hostel.getHostelId().equals(hostelId)) {
                    return hostel;
                }
            }
        }
        return null;
    }

    /**
     * Loads and keeps the hostels, sorted by name; the listener, when given, gets them, or an
     * empty list when the backend fails (the kept list is then left as it was).
     */
    public void downloadHostelsWithListener(final OnHostelListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Hostel");
        query.orderByAscending("name");
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                ArrayList<EHostel> hostels = new ArrayList<EHostel>();
                if (e != null) {
                    Log.e(TAG, "hostels not downloaded " + e);
                } else {
                    for (ParseObject object : objects) {
                        hostels.add(new EHostel(object));
                    }
                    mHostels = hostels;
                }
                if (listener != null) {
                    listener.onDownloadHostels(hostels);
                }
            }
        });
    }

    /**
     * Loads and keeps the bus tours, sorted by label; the listener, when given, gets them, or an
     * empty list when the backend fails (the kept list is then left as it was).
     */
    public void downloadBusToursWithListener(final OnBusTourListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("BusTour");
        query.orderByAscending("label");
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                ArrayList<EBusTour> busTours = new ArrayList<EBusTour>();
                if (e != null) {
                    Log.e(TAG, "bus tours not downloaded " + e);
                } else {
                    for (ParseObject object : objects) {
                        busTours.add(new EBusTour(object));
                    }
                    mBusTours = busTours;
                }
                if (listener != null) {
                    listener.onDownloadBusTours(busTours);
                }
            }
        });
    }
}
