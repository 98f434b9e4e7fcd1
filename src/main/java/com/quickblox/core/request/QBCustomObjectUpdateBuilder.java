/*
 * Collects update operations for a custom object as rules in the inherited rules collection. Each
 * public method appends one rule with its operation signature and returns this builder, so calls
 * can be chained.
 */
package com.quickblox.core.request;

public class QBCustomObjectUpdateBuilder extends QBLimitedRequestBuilder {

    private void addRule(String field, String ruleSignature, Object objectValue) {
        rules.add(new QueryRule(
                field,
                ruleSignature,
                objectValue));
    }

    public QBCustomObjectUpdateBuilder inc(String field, Object value) {
        addRule(field, "inc", value);
        return this;
    }

    public QBCustomObjectUpdateBuilder pull(String field, Object value) {
        addRule(field, "pull", value);
        return this;
    }

    public QBCustomObjectUpdateBuilder pullWithFilter(String field, String filterCondition,
            Object value) {
        // The filter is folded into the field name, e.g. pullWithFilter("tags", "gt", 5) stores
        // field "pull[tags][gt]" under signature "pull_filter".
        addRule("pull[" + field + "][" + filterCondition + "]", "pull_filter", value);
        return this;
    }

    public QBCustomObjectUpdateBuilder pullAll(String field, Object value) {
        addRule(field, "pull_all", value);
        return this;
    }

    public QBCustomObjectUpdateBuilder pop(String field, Object value) {
        addRule(field, "pop", value);
        return this;
    }

    public QBCustomObjectUpdateBuilder push(String field, Object value) {
        addRule(field, "push", value);
        return this;
    }

    /**
     * With one non-array value argument, Java picks the Object overload, which stores the value as
     * given. This overload passes the values through arrayToString first.
     */
    public QBCustomObjectUpdateBuilder pullAll(String field, Object... values) {
        addRule(field, "pull_all", arrayToString(values));
        return this;
    }

    public QBCustomObjectUpdateBuilder push(String field, Object... value) {
        addRule(field, "push", arrayToString(value));
        return this;
    }
}
