// A small replacement for Couchbase Lite's Meta class, written for this project (not the real
// library).
package com.couchbase.lite;

/** Document metadata usable in queries. */
public final class Meta {
    /** The document's id; its default column name is "id". */
    public static final Expression id = Expression.metaId();

    private Meta() {
    }
}
