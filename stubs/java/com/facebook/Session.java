// Stands in for the Facebook SDK v3 Session that ParseFacebookUtils hands out. Facebook is not
// available here, so no session is ever opened (ParseFacebookUtils.getSession() gives null).
package com.facebook;

public class Session {

    /** Closes the session; none is ever open here. */
    public void closeAndClearTokenInformation() {
    }
}
