// Replaces the QuickBlox SDK's error: a request refused by the in-process chat server (ChatServer).
package com.quickblox.core.exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QBResponseException extends Exception {

    private final ArrayList<String> errors;

    public QBResponseException(String error) {
        super(error);
        this.errors = new ArrayList<String>(Collections.singletonList(error));
    }

    public List<String> getErrors() {
        return errors;
    }
}
