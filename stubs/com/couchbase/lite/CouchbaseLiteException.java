// A small replacement for Couchbase Lite's CouchbaseLiteException class, written for this project
// (not the real library).
package com.couchbase.lite;

/** A failure of the database or of a query, with a numeric code. */
public class CouchbaseLiteException extends Exception {
    private static final long serialVersionUID = 1L;

    /** Code used when the database file cannot be read or written. */
    static final int STORAGE_ERROR = 1;
    /** Code used when a query cannot be run, for example because of an invalid regex. */
    static final int INVALID_QUERY = 2;

    private final int code;

    public CouchbaseLiteException(String message, int code) {
        super(message);
        this.code = code;
    }

    CouchbaseLiteException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
