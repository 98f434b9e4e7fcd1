// Replaces the QuickBlox SDK's request rule: one field, its operation and its value.
package com.quickblox.core.request;

public class QueryRule {

    final String field;
    final String rule;
    final Object value;

    public QueryRule(String field, String rule, Object value) {
        this.field = field;
        this.rule = rule;
        this.value = value;
    }
}
