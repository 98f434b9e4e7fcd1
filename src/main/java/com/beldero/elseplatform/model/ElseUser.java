/*
 * Wraps the Parse user record so the app reads and writes profile, travel, partner and agency
 * values through methods instead of raw keys. Each accessor is a one-line get or put on the
 * underlying ParseUser, so unset keys come back as null, 0 or false depending on the Parse getter
 * used. Picture lookup chains getPictureUrl to getElseProfilePictureUrl to getProfilePicture,
 * preferring an uploaded file over the plain "picture" string. Location flows from the "location"
 * geopoint through getLatitudeLongitude into calculateDistanceToUserLocation. That method caches
 * its result in a field which, like the two profile-user flags, lives only on this Java object and
 * is never put into the record.
 */
package com.beldero.elseplatform.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.Date;

/**
 * Binds this subclass to the built-in user class; the cast in getCurrentUser relies on this
 * binding.
 */
@ParseClassName("_User")
public class ElseUser extends ParseUser
{
    private static final String TAG = "ElseUser";
    /**
     * Distance in kilometres to the Location last passed to calculateDistanceToUserLocation; stays
     * 0 until that method runs.
     */
    private float distanceToSelectedUser;

    // TODO: not sure if the attributes below belong to the model.
    private boolean isSelectedProfileUser;
    private boolean lastProfileUser;

    public boolean isSelectedProfileUser() {
        return isSelectedProfileUser;
    }

    public void setSelectedProfileUser(boolean selectedProfileUser) {
        isSelectedProfileUser = selectedProfileUser;
    }

    public boolean isLastProfileUser() {
        return lastProfileUser;
    }

    public void setLastProfileUser(boolean lastProfileUser) {
        this.lastProfileUser = lastProfileUser;
    }

    public float getDistanceToSelectedUser() {
        return distanceToSelectedUser;
    }

    public void setDistanceToSelectedUser(float distanceToSelectedUser) {
        this.distanceToSelectedUser = distanceToSelectedUser;
    }

    public ParseGeoPoint getGeoPoint()
    {
        return getParseGeoPoint("location");
    }

    public LatLng getLatitudeLongitude()
    {
        // Returns null instead of throwing when no "location" geopoint is stored, so callers must
        // check before reading latitude or longitude.
        ParseGeoPoint geoPoint = getGeoPoint();

        LatLng latLng;
        if (geoPoint == null) {
            latLng = null;
        } else {
            latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
        }
        return latLng;
    }

    public String getPictureUrl() {
        // fall back to the "picture" field when no profile_picture exists
        String elseProfilePictureUrl = getElseProfilePictureUrl();

        // Example: a user with an uploaded profile_picture yields that file's URL; one with only a
        // "picture" string yields that string; with neither, the result is null.
        return elseProfilePictureUrl == null ? getString("picture") : elseProfilePictureUrl;
    }

    public String getElseProfilePictureUrl() {
        ParseFile picture = getProfilePicture();
        if (picture == null) {
            return null;
        } else {
            return picture.getUrl();
        }
    }

    public String getName()
    {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    /**
     * Like every setter here, this only changes the local object; the value reaches the server
     * only once the user object is saved.
     */
    public void setTravelStatus(int travelStatus) { put("travel_status", travelStatus); }

    public void setAvailable(boolean available) { put("available", available); }

    public void setBirthday(String birthday) { put("birthday", birthday); }

    public void setGender(String gender) { put("gender", gender); }

    public void setNormalRegister(boolean isRegistered) { put("normal_register_new_user", isRegistered); }

    public ParseFile getProfilePicture()
    {
        return getParseFile("profile_picture");
    }

    public void setProfilePicture(ParseFile image) { put("profile_picture", image); }

    /**
     * getInt yields 0 for an unset "distanceTraveled", so a stored 0 and a missing value look the
     * same.
     */
    public int getTravelledDistance()
    {
        return getInt("distanceTraveled");
    }

    public String getHomeTown()
    {
        return getString("hometown");
    }

    public String getHomeTownCity()
    {
        return getString("hometown_city");
    }

    public String getHomeTownCountry()
    {
        return getString("hometown_country");
    }

    public String getDestination()
    {
        return getString("destination");
    }

    public String getDestinationCity()
    {
        return getString("destination_city");
    }

    public String getCurrentLocationCity()
    {
        return getString("current_location_city");
    }

    public String getCurrentLocationCountry() {
        return getString("current_location_country");
    }

    public String getCustomText()
    {
        return getString("custom");
    }

    public Date getTravelStartDate()
    {
        return getDate("travel_start_date");
    }

    public Date getTravelEndDate()
    {
        return getDate("travel_end_date");
    }

    public String getTravelType()
    {
        return getString("travel_what");
    }

    public String getNationality() {
        return getString("nationality");
    }

    public static ElseUser getCurrentUser()
    {
        // With no logged-in user this returns null; otherwise the cast depends on the
        // @ParseClassName binding above.
        return (ElseUser) ParseUser.getCurrentUser();
    }

    public boolean isAvailable()
    {
        // getBoolean yields false for an unset key, so a missing "available" reads as unavailable;
        // isWorldwideEnabled and isLocked behave the same way.
        return getBoolean("available");
    }

    public boolean isWorldwideEnabled()
    {
        return getBoolean("worldwide");
    }

    public String getFacebookId() {
        return getString("facebook_id");
    }

    public boolean isFacebookUser() {
        // Any non-null "facebook_id" value marks the user as a Facebook user.
        return getFacebookId() != null;
    }

    // PARTNER INTEGRATION

    public void setActiveAppName(String activeAppName) {
        put("activeAppName", activeAppName);
    }
    public String getActiveAppName() {
        return getString("activeAppName");
    }
    public void setCountry(String country) {
        put("country", country);
    }
    public String getCountry() {
        return getString("country");
    }
    public void setZipcode(String zipcode) {
        put("zipcode", zipcode);
    }
    public String getZipcode() {
        return getString("zipcode");
    }
    public void setStreetAndNumber(String streetAndNumber) {
        put("streetAndNumber", streetAndNumber);
    }
    public String getStreetAndNumber() {
        return getString("streetAndNumber");
    }

    public String getBusTourName() { return getString("bustour_name"); }

    public Date getBusTourStartDate() {
        return getDate("bustour_start_date");
    }

    public String getHostelGuruHostelName() { return getString("hostelguru_hostel_name"); }

    // END: PARTNER INTEGRATION

    public void calculateDistanceToUserLocation(Location location)
    {
        // Precondition: this user must have a "location" geopoint, because getLatitudeLongitude is
        // dereferenced here without a null check.
        Location selectedUserLocation = new Location("");

        selectedUserLocation.setLatitude(getLatitudeLongitude().latitude);
        selectedUserLocation.setLongitude(getLatitudeLongitude().longitude);

        // distance in kilometres
        distanceToSelectedUser = location.distanceTo(selectedUserLocation) / 1000;
    }

    public void setAgencyIn(String agencyIn) {
        put("agency_in", agencyIn);
    }

    public String getAgencyIn() {
        return getString("agency_in");
    }

    public void setAgencyOut(String agencyOut) {
        put("agency_out", agencyOut);
    }

    public String getAgencyOut() {
        return getString("agency_out");
    }

    public boolean isLocked() {
        return getBoolean("locked");
    }

    public void setLocked(boolean locked) {
        put("locked", locked);
    }

}
