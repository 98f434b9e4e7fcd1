// Stands in for Crashlytics: keeps the user details a crash report would carry; nothing is sent.
package com.crashlytics.android;

public class Crashlytics {

    private static String userIdentifier;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
