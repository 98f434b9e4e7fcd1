package com.beldero.elseplatform;

import android.content.Context;

import com.beldero.elseplatform.util.EUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the app's events (screen, button, element) to Google Analytics, on one tracker named
 * after this build's application name.
 */
public class Analytics {

	private static Tracker sTracker;

	private static synchronized Tracker getTracker(Context context) {
		if (sTracker == null) {
			sTracker = GoogleAnalytics.getInstance(context.getApplicationContext())
					.newTracker(EUtils.getApplicationName(context));
		}
		return sTracker;
	}

	/**
	 * Sends one event, e.g. ("map", "button_press", "invite_button").
	 */
	public static void trackCustomEvent(Context context, String category, String action, String label) {
		getTracker(context).send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build());
	}
}
