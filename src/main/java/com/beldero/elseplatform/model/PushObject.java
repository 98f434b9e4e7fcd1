/*
 * Represents a stored notification entry and works out who it came from. The "pushtype" string,
 * compared ignoring case, picks a branch in getSenderName, getSenderUser and getSenderPictureUrl.
 * For accepted it reads the linked invite's invited user; for invite and own_invite, the invite's
 * creator; for reply, the linked reply's author; for own_reply, the current user, except in
 * getSenderUser, which takes the reply's author. An else_message gets a fixed name and no user or
 * picture. Read status follows the same pattern as InviteObject's acceptance: after
 * setObjectModified(true), getReadStatus answers from the local mRead.
 */
package com.beldero.elseplatform.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.io.Serializable;

@ParseClassName("Push")
public class PushObject extends ParseObject implements Serializable{

	private static final String TAG = "PushObject";

	private boolean mObjectModified;
	private boolean mRead;

	public PushObject () {
	}

	public String getPushType () {
		return getString ("pushtype");
	}

	public boolean getReadStatus () {
        // Example: stored read_status false, then setObjectModified(true) and setRead(true), gives
        // true without any write to the record.
        return isObjectModified ()? isRead() : getBoolean("read_status");
	}

	public InviteObject getInviteObject () {
		return (InviteObject) getParseObject ("invite");
	}

	public ReplyObject getReplyObject () {
		return (ReplyObject) getParseObject ("reply");
	}

	public void setReadStatus (boolean isRead) {
		// Writes only the stored key and leaves mRead and mObjectModified untouched, so while the
		// modified flag is set, getReadStatus keeps returning mRead.
		put ("read_status", isRead);
	}

	public String getImageFileUrl () {
		// The cast expects "image_file" to hold an ImageFile; a missing object or a missing "file"
		// inside it gives null.
		ImageFile imageFile = (ImageFile) get ("image_file");
		if (imageFile != null && imageFile.getParseFile ("file") != null) {
			return imageFile.getParseFile("file").getUrl();
		}
		else {
			return null;
		}
	}

	public String getSenderName () {

		// Starts as "" so that unmatched types, and an accepted or invite push without its invite,
		// return an empty name instead of null; a reply push with no reply returns "no reply"
		// instead.
		String senderName = "";

		// Expects "pushtype" to be set, since it is dereferenced before any branch is chosen.
		if (getPushType ().equalsIgnoreCase ("accepted")) {
            if (getInviteObject () != null) {
                senderName = getInviteObject().getInvitedUserName();
            }
		}
		else if (getPushType ().equalsIgnoreCase ("else_message")) {
			senderName = "Else.travel";
		}
		else if (getPushType ().equalsIgnoreCase ("invite") || getPushType ().equalsIgnoreCase ("own_invite")) {

            if (getInviteObject () != null) {
                senderName = getInviteObject().getSenderName();
            }
		}
		else if (getPushType ().equalsIgnoreCase ("reply")) {
            if (getReplyObject() != null) {
                senderName = getReplyObject().getReplySenderName();
            } else {
                senderName = "no reply";
            }
		}
		else if (getPushType ().equalsIgnoreCase ("own_reply")) {
			// own_reply ignores any linked reply and names the current user.
			senderName = ElseUser.getCurrentUser().getName();
		}

		return senderName;
	}

    public ElseUser getSenderUser () {
        // Stays null for else_message, for unmatched types, and when the linked invite or reply is
        // missing.
        ElseUser user = null;

        if (getPushType ().equalsIgnoreCase ("accepted")) {
            if (getInviteObject () != null) {
                user = getInviteObject ().getInvitedUser();
            }
        }
        else if (getPushType ().equalsIgnoreCase ("else_message")) {

        }
        else if (getPushType ().equalsIgnoreCase ("invite") || getPushType ().equalsIgnoreCase ("own_invite")) {

            if (getInviteObject () != null) {
                user = getInviteObject().getUserCreatedInvite();
            }
        }
        else if (getPushType ().equalsIgnoreCase ("reply")) {
            if (getReplyObject() != null) {
                user = getReplyObject().getReplyUser();
            }
        }
        else if (getPushType ().equalsIgnoreCase ("own_reply")) {
            // Unlike getSenderName and getSenderPictureUrl, the own_reply branch here returns the
            // reply's author rather than the current user.
            if (getReplyObject() != null) {
                user = getReplyObject().getReplyUser();
            }
        }

        return user;
    }

	public String getSenderPictureUrl () {

		// Null for else_message, for unmatched types, and when the linked object is missing;
		// accepted uses the invited user's raw "picture" string through InviteObject.
		String url = null;

		if (getPushType ().equalsIgnoreCase ("accepted")) {
            if (getInviteObject () != null) {
                url = getInviteObject().getInvitedUserPictureUrl();
            }
		}
		else if (getPushType ().equalsIgnoreCase ("else_message")) {

		}
		else if (getPushType ().equalsIgnoreCase ("invite") || getPushType ().equalsIgnoreCase ("own_invite")) {

            if (getInviteObject () != null) {
                url = getInviteObject().getSenderPictureUrl();
            }

		}
		else if (getPushType ().equalsIgnoreCase ("reply")) {
            if (getReplyObject() != null) {
                url = getReplyObject().getReplyPictureUrl();
            }
		}
		else if (getPushType ().equalsIgnoreCase ("own_reply")) {
			url = ElseUser.getCurrentUser().getPictureUrl();
		}

		return url;
	}

	public boolean isObjectModified() {
		return mObjectModified;
	}

	public void setObjectModified(boolean objectModified) {
		mObjectModified = objectModified;
	}

	public boolean isRead() {
		return mRead;
	}

	public void setRead(boolean read) {
		mRead = read;
	}

    public String getVideoUrl () {
	    return getString("video_url");
    }

    public String getPushTitle () {
        return getString("push_title");
    }

    public String getPushText () {
        return getString("push_text");
    }

	public String getCreatedByClient() {
		return getString("created_by_client");
	}
}
