package com.beldero.elseplatform.data;

import com.parse.ParseObject;

/**
 * A bus tour of the "Greyhound" brand, read from a row of the Parse class "BusTour": its label
 * (string column "label"), the name a user's profile stores as bustour_name.
 */
public class EBusTour {

	private String label;

	public EBusTour(ParseObject busTour) {
		label = busTour.getString("label");
	}

	public String getLabel() {
		return label;
	}
}
