package com.beldero.elseplatform.util;

/**
 * A Class to Contain the Spinner Item and State
 */

public class SpinnerItem {

    private final String text;
    private final boolean isHint;

    public SpinnerItem(String text, boolean isHint) {
        this.isHint = isHint;
        this.text = text;
    }

    public String getItemString() {
        return text;
    }

    public boolean isHint() {
        return isHint;
    }
}
