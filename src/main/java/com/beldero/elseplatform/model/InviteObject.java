/*
 * Reads an invitation record: its place, activity, date, type and invite count, plus two linked
 * users, the creator under "created_user" and the recipient under "invited_user". The sender
 * getters compare the creator's objectId with the current user's, ignoring case, and then show
 * "You" or the current user's own picture. Acceptance can be overridden locally. After
 * setObjectModified(true), getAcceptedStatus answers from the in-memory mAccepted instead of the
 * stored "status" key.
 */
package com.beldero.elseplatform.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@ParseClassName ("Invite")
public class InviteObject extends ParseObject{

    // Local-only flags, never written with put; getAcceptedStatus decides which source wins.
    private boolean mObjectModified;
    private boolean mAccepted;

    public InviteObject () {

    }

    public String getLocation () {
        // Empty strings are turned into null here and in getOwnActivity, so callers need only a
        // null check.
        return getString("location") != null && !getString("location").isEmpty() ? getString("location") : null;
    }

    public String getOwnActivity () {
        return getString("own_activity") != null && !getString("own_activity").isEmpty() ? getString("own_activity") : null;
    }

    public Date getStartDate () {
        return getDate ("date");
    }

    public String getInviteType () {
        return getString ("type");
    }

    public boolean getAcceptedStatus () {
        // Example: stored status true, then setObjectModified(true) and setAccepted(false), gives
        // false; after setObjectModified(false) it gives true again.
        return isObjectModified ()? isAccepted() : getBoolean("status");
    }

    public int getNumberOfInvites () {
        return getInt ("number_of_invites");
    }

    public String getSenderName () {
        ElseUser user = getUserCreatedInvite();
        // Requires both the creator pointer and a logged-in user, since both are dereferenced; ids
        // are compared ignoring case.
        if (!user.getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
            return user.getName();
        }
        else {
            return "You";
        }

    }

    public ElseUser getUserCreatedInvite () {
        return (ElseUser) getParseObject("created_user");
    }

    public String getSenderPictureUrl () {

        ElseUser userWhoCreatedInvite = getUserCreatedInvite();
        ElseUser currentUser = ElseUser.getCurrentUser();

        if (userWhoCreatedInvite.getObjectId ().equalsIgnoreCase(currentUser.getObjectId())) {
            return currentUser.getPictureUrl();
        } else {
            return userWhoCreatedInvite.getPictureUrl();
        }

    }

    public String getSenderFacebookId () {
        ParseUser userWhoCreatedInvite = (ParseUser) getParseObject("created_user");
        return userWhoCreatedInvite.getString("facebook_id");
    }

    public String getInvitedUserName () {
        ParseUser user = getInvitedUser();
        return user.getString("name");
    }

    public ElseUser getInvitedUser () {
        return (ElseUser) getParseObject ("invited_user");
    }

    public String getInvitedUserPictureUrl () {
        ParseUser invitedUser = getInvitedUser();
        // Reads the raw "picture" string rather than getPictureUrl, so an uploaded profile_picture
        // is not used here, unlike in getSenderPictureUrl.
        return invitedUser.getString("picture");
    }

    public Date getInviteDate () {
        // Reads the same "date" key as getStartDate.
        return getDate ("date");
    }

    public String getFormattedInviteDate () {

        String dateString = null;

        // Returns null when no date is stored. Otherwise the pattern gives an abbreviated month,
        // two-digit day, year and 24-hour time, using the device's default locale and time zone.
        if (getDate ("date") != null) {
            // format date
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy, HH:mm", Locale.getDefault());
            Date date = getDate("date");
            dateString = sdf.format(date);
        }

        return dateString;
    }


    public boolean isObjectModified() {
        return mObjectModified;
    }

    public void setObjectModified(boolean objectModified) {
        mObjectModified = objectModified;
    }

    public boolean isAccepted() {
        return mAccepted;
    }

    public void setAccepted(boolean accepted) {
        mAccepted = accepted;
    }
}
