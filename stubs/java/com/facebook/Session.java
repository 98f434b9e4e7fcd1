// Stands in for the Facebook SDK v3 Session that ParseFacebookUtils hands out. Facebook is not
// available here, so no session is ever opened (ParseFacebookUtils.getSession() gives null).
package com.facebook;

public class Session {

    private String accessToken;

    Session(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Closes the session and forgets its access token. */
    public void closeAndClearTokenInformation() {
        accessToken = null;
    }
}
