// Replaces the QuickBlox SDK's request builder base: the list of rules a request carries.
package com.quickblox.core.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QBLimitedRequestBuilder {

    protected final List<QueryRule> rules = new ArrayList<QueryRule>();

    /**
     * The values joined with commas, e.g. 1, "a" and 2 give "1,a,2".
     */
    protected static String arrayToString(Object[] values) {
        return TextUtils.join(",", Arrays.asList(values));
    }
}
