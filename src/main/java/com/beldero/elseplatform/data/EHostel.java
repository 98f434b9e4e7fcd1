package com.beldero.elseplatform.data;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A hostel shown on the map of the "Hostel Guru" brand, read from a row of the Parse class
 * "Hostel": name, description, address_street, address_number, address_postal_code,
 * address_city, address_state, address_country (strings), location (GeoPoint), booking_url
 * (string) and pictures (array of objects {picture_url, width, height, picture_description}).
 * Its id is the row's objectId.
 */
public class EHostel {

	private String hostelId;
	private String hostelName;
	private String hostelDescription;
	private String addressStreet;
	private String addressNumber;
	private String addressPostalCode;
	private String addressCity;
	private String addressState;
	private String addressCountry;
	private LatLng latitudeLongitude;
	private String bookingLink;
	private ArrayList<EPicture> pictures = new ArrayList<EPicture>();

	/** Marks the last hostel of a profile list (the row draws its closing line). */
	private boolean lastProfile;

	public EHostel(ParseObject hostel) {
		hostelId = hostel.getObjectId();
		hostelName = hostel.getString("name");
		hostelDescription = hostel.getString("description");
		addressStreet = hostel.getString("address_street");
		addressNumber = hostel.getString("address_number");
		addressPostalCode = hostel.getString("address_postal_code");
		addressCity = hostel.getString("address_city");
		addressState = hostel.getString("address_state");
		addressCountry = hostel.getString("address_country");
		bookingLink = hostel.getString("booking_url");

		ParseGeoPoint location = hostel.getParseGeoPoint("location");
		if (location != null) {
			latitudeLongitude = new LatLng(location.getLatitude(), location.getLongitude());
		}

		JSONArray pictureArray = hostel.getJSONArray("pictures");
		if (pictureArray != null) {
			for (int i = 0; i < pictureArray.length(); i++) {
				JSONObject picture = pictureArray.optJSONObject(i);
				if (picture != null) {
					pictures.add(new EPicture(picture.optString("picture_url"), picture.optInt("width"),
							picture.optInt("height"), picture.optString("picture_description")));
				}
			}
		}
	}

	public String getHostelId() {
		return hostelId;
	}

	public String getHostelName() {
		return hostelName;
	}

	public String getHostelDescription() {
		return hostelDescription;
	}

	public String getAddressStreet() {
		return addressStreet;
	}

	public String getAddressNumber() {
		return addressNumber;
	}

	public String getAddressPostalCode() {
		return addressPostalCode;
	}

	public String getAddressCity() {
		return addressCity;
	}

	public String getAddressState() {
		return addressState;
	}

	public String getAddressCountry() {
		return addressCountry;
	}

	/** The hostel's position, or null when its row has no location. */
	public LatLng getLatitudeLongitude() {
		return latitudeLongitude;
	}

	public String getBookingLink() {
		return bookingLink;
	}

	public ArrayList<EPicture> getPictures() {
		return pictures;
	}

	/** The URL of the first picture, or "" when the hostel has no pictures. */
	public String getFirstPictureUrl() {
		return pictures.isEmpty() ? "" : pictures.get(0).getPictureUrl();
	}

	public boolean isLastProfile() {
		return lastProfile;
	}

	public void setLastProfile(boolean lastProfile) {
		this.lastProfile = lastProfile;
	}
}
