/*
 * Requests updates from every location provider and also feeds each provider's last known fix into
 * onLocationChanged at start. onLocationChanged is the single path for fixes: it keeps only those
 * ELocationUtil.isBetterLocation prefers over mLastLocation, the state shared between the two, and
 * sends their coordinates while a Parse user is logged in. Updates stop in onDestroy.
 */
package com.beldero.elseplatform;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.beldero.elseplatform.util.ELocationUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

/**
 * Background location tracking, started by the main screen: listens to the device's location
 * providers and sends each better fix of the logged-in user with the cloud function
 * "updateLocation", as the map does in the foreground.
 */
public class LocationService extends Service implements LocationListener {

	private static final String TAG = "LocationService";
	/**
	 * Minimum time between updates per provider, in milliseconds (one minute); the distance
	 * threshold passed with it is 0, so only time limits them.
	 */
	private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 60000;

	private LocationManager mLocationManager;
	/**
	 * Set on the first start so that later onStartCommand calls do not register this listener a
	 * second time.
	 */
	private boolean mRequestingLocationUpdates;
	private Location mLastLocation;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!mRequestingLocationUpdates) {
			mRequestingLocationUpdates = true;
			for (String provider : mLocationManager.getAllProviders()) {
				try {
					// Callbacks go to the main looper, so onLocationChanged and mLastLocation are
					// only touched on the main thread.
					mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_IN_MILLISECONDS, 0, this, Looper.getMainLooper());
					Location lastLocation = mLocationManager.getLastKnownLocation(provider);
					if (lastLocation != null) {
						onLocationChanged(lastLocation);
					}
				} catch (SecurityException e) {
					Log.e(TAG, "no location permission for " + provider);
				}
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mLocationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes arriving with no logged-in user are dropped without becoming mLastLocation.
		if (ParseUser.getCurrentUser() == null || !ELocationUtil.isBetterLocation(location, mLastLocation)) {
			return;
		}

		mLastLocation = location;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lat", location.getLatitude());
		params.put("lng", location.getLongitude());

		ParseCloud.callFunctionInBackground("updateLocation", params, new FunctionCallback<String>() {
			public void done(String response, ParseException exception) {
				Log.d(TAG, "location updated! response " + response + " exception " + exception);
			}
		});
	}
}
