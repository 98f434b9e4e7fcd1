package com.beldero.elseplatform.util;

import android.location.Location;

/**
 * Utility methods related to location operations
 */
public class ELocationUtil {

    private static final String TAG = "ELocationUtil";
    private static final int TIME_FRAME = 1000 * 60 * 5; //5 Minutes

    /**
     * Determines whether one Location reading is better than the current best
     *
     * @param location         The new Location that you want to evaluate
     * @param currentBestLocation The current best location you have
     * @return true if the provided {@code Location} is better than the existing one and vice-versa
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {

        // Only the time gap decides; a reading more than five minutes newer wins and anything else
        // loses, so a reading four minutes newer returns false.
        if (currentBestLocation != null) {

            //Check whether the location data is old?
            long timeDelta = location.getTime() - currentBestLocation.getTime();

            boolean isSignificantlyNewer = timeDelta > TIME_FRAME;
            boolean isSignificantlyOlder = timeDelta < -TIME_FRAME;

            if (isSignificantlyNewer) { //Its a new location, so more likely better
                return true;
            } else if (isSignificantlyOlder) {
                return false;
            }

            return false;
        }

        //No current best location, so any location is better
        return true;
    }

    /**
     * Checks whether two providers are the same
     */
    public static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null)
            return provider2 == null;
        return provider1.equals(provider2);
    }
}
