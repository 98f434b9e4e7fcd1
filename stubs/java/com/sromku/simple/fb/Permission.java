// Stands in for Simple Facebook's Permission: the Facebook permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {

    USER_PHOTOS,
    EMAIL,
    PUBLISH_ACTION;

    /** Whether a permission lets the app read from or publish to Facebook. */
    public enum Type {
        READ,
        PUBLISH
    }
}
