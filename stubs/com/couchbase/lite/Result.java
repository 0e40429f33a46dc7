// A small replacement for Couchbase Lite's Result class, written for this project (not the real
// library).
package com.couchbase.lite;

import java.util.Map;

/** One row of a query result: column values by name, in select order; missing columns are absent. */
public class Result {
    private final Map<String, Object> values;

    Result(Map<String, Object> values) {
        this.values = values;
    }

    /** The value when it is text, else null. */
    public String getString(String name) {
        Object value = values.get(name);
        return value instanceof String ? (String) value : null;
    }

    /** A number converted to int, else 0. */
    public int getInt(String name) {
        Object value = values.get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** True only when the value is true. */
    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }

    public Blob getBlob(String name) {
        Object value = values.get(name);
        return value instanceof Blob ? (Blob) value : null;
    }

    /** A fresh LinkedHashMap of the columns in select order; a present null value is kept. */
    public Map<String, Object> toMap() {
        return Document.copyMap(values);
    }
}
