// A small replacement for Couchbase Lite's Ordering class, written for this project (not the real
// library).
package com.couchbase.lite;

/** One sort key of a query: ascending unless descending() is called. */
public class Ordering {
    final Expression expression;
    final boolean descending;

    private Ordering(Expression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public static Ordering expression(Expression expression) {
        return new Ordering(expression, false);
    }

    public Ordering ascending() {
        return new Ordering(expression, false);
    }

    public Ordering descending() {
        return new Ordering(expression, true);
    }
}
