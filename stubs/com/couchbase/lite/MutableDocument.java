// A small replacement for Couchbase Lite's MutableDocument class, written for this project (not
// the real library).
package com.couchbase.lite;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** An editable document. A new one gets a unique id at once; setters return it for chaining. */
public class MutableDocument extends Document {
    private static final DateTimeFormatter ISO_UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public MutableDocument() {
        this(UUID.randomUUID().toString(), new LinkedHashMap<>());
    }

    /** A new document (with a new id) holding a copy of the map. */
    public MutableDocument(Map<String, Object> data) {
        this(UUID.randomUUID().toString(), copyMap(data));
    }

    MutableDocument(String id, Map<String, Object> data) {
        super(id, data);
    }

    public MutableDocument setString(String key, String value) {
        return set(key, value);
    }

    public MutableDocument setInt(String key, int value) {
        return set(key, value);
    }

    public MutableDocument setDouble(String key, double value) {
        return set(key, value);
    }

    public MutableDocument setBoolean(String key, boolean value) {
        return set(key, value);
    }

    /** Stores the date as ISO-8601 UTC text with milliseconds, e.g. 2026-12-15T17:57:03.123Z. */
    public MutableDocument setDate(String key, Date value) {
        return set(key, value == null ? null : ISO_UTC.format(value.toInstant()));
    }

    public MutableDocument setArray(String key, Array value) {
        return set(key, value == null ? null : value.toList());
    }

    public MutableDocument setBlob(String key, Blob value) {
        return set(key, value);
    }

    public MutableDocument remove(String key) {
        data.remove(key);
        return this;
    }

    private MutableDocument set(String key, Object value) {
        data.put(key, value);
        return this;
    }
}
