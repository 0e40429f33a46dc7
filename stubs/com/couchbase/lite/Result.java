// A small replacement for Couchbase Lite's Result class, written for this project (not the real
// library).
package com.couchbase.lite;

import java.util.Map;

/** One row of a query result: column values by name, in select order; missing columns are absent. */
public class Result {
    // The columns, read by the same rules as a document's properties.
    private final Document columns;

    Result(Map<String, Object> values) {
        this.columns = new Document(null, values);
    }

    public String getString(String name) {
        return columns.getString(name);
    }

    public int getInt(String name) {
        return columns.getInt(name);
    }

    public boolean getBoolean(String name) {
        return columns.getBoolean(name);
    }

    public Blob getBlob(String name) {
        return columns.getBlob(name);
    }

    /** A fresh LinkedHashMap of the columns in select order; a present null value is kept. */
    public Map<String, Object> toMap() {
        return columns.toMap();
    }
}
