package com.beldero.elseplatform;

import android.content.Context;
import android.text.TextUtils;

/**
 * This build's configuration, read from its resources.
 */
public class EConfiguration {

	public static boolean isPasswordProtectedApplication(Context context) {
		return context.getResources().getBoolean(R.bool.is_password_protected_application);
	}

	public static boolean hasInOutAgencies(Context context) {
		return context.getResources().getBoolean(R.bool.has_in_out_agencies);
	}

	public static boolean isBrandedApplication(Context context) {
		return context.getResources().getBoolean(R.bool.is_branded_application);
	}

	public static boolean hasExtraAddressFields(Context context) {
		return context.getResources().getBoolean(R.bool.has_extra_address_fields);
	}

	public static boolean isLimitMapZoom(Context context) {
		return context.getResources().getBoolean(R.bool.limit_map_zoom);
	}

	/**
	 * The traveller type every user of this build has, or null when the user picks one: an empty
	 * default_what_are_you string means no fixed type.
	 */
	public static String getDefaultTravellerType(Context context) {
		String defaultType = context.getResources().getString(R.string.default_what_are_you);
		return TextUtils.isEmpty(defaultType) ? null : defaultType;
	}
}
