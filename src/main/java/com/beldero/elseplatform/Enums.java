package com.beldero.elseplatform;

/**
 * Enumerations shared by the screens.
 */
public class Enums {

	/**
	 * A user's travel state, stored by ordinal in the user's "travel_status" column, so the order
	 * of the constants fixes the stored numbers: 0 (I_WILL) is a user without a travel period, the
	 * value sign-up stores for a new user; 1 (I_GO) is a user with a start and end date.
	 */
	public enum TravelState {
		I_WILL,
		I_GO
	}
}
