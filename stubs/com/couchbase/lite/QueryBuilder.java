// A small replacement for Couchbase Lite's QueryBuilder class, written for this project (not the
// real library).
package com.couchbase.lite;

/** Starts a query. */
public final class QueryBuilder {
    private QueryBuilder() {
    }

    public static Query select(SelectResult... results) {
        return new Query(results);
    }
}
