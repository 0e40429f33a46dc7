// A small replacement for Couchbase Lite's Function class, written for this project (not the real
// library).
package com.couchbase.lite;

/** Query functions. */
public final class Function {
    private Function() {
    }

    /** The text in lower case; null for a value that is not text. */
    public static Expression lower(Expression expression) {
        return Expression.lower(expression);
    }

    /** Aggregate: the greatest present, non-null value over all rows that pass where. */
    public static Expression max(Expression expression) {
        return Expression.max(expression);
    }
}
