// A small replacement for Couchbase Lite's Document class, written for this project (not the real
// library).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A read-only document: an id and its properties. Property values are text, numbers, booleans,
 * null, blobs, lists and maps.
 */
public class Document {
    final String id;
    final Map<String, Object> data;

    Document(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** The value when it is text, else null. */
    public String getString(String key) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** A number converted to int, else 0. */
    public int getInt(String key) {
        Object value = data.get(key);
        // A boolean gives 0 here, unlike Couchbase Lite, whose getInt returns 1 for true and 0 for
        // false.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** True only when the value is true. */
    public boolean getBoolean(String key) {
        // Only Boolean.TRUE counts here, unlike Couchbase Lite, whose getBoolean is also true for
        // a nonzero number.
        return Boolean.TRUE.equals(data.get(key));
    }

    /** A copy of the value when it is an array, else null. */
    public Array getArray(String key) {
        Object value = data.get(key);
        return value instanceof List ? new Array(copyList((List<?>) value)) : null;
    }

    public Blob getBlob(String key) {
        Object value = data.get(key);
        return value instanceof Blob ? (Blob) value : null;
    }

    /** The number of properties. */
    public int count() {
        return data.size();
    }

    /** A fresh copy of the properties as plain maps and lists; blobs stay Blob objects. */
    public Map<String, Object> toMap() {
        return copyMap(data);
    }

    /** An editable copy with the same id; it changes nothing stored until it is saved. */
    public MutableDocument toMutable() {
        return new MutableDocument(id, copyMap(data));
    }

    static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }

    static List<Object> copyList(List<?> list) {
        List<Object> copy = new ArrayList<>(list.size());
        for (Object value : list) {
            copy.add(copy(value));
        }
        return copy;
    }

    /** A deep copy of a value; an Array becomes a plain list. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        } else if (value instanceof List) {
            return copyList((List<?>) value);
        } else if (value instanceof Array) {
            return ((Array) value).toList();
        }
        return value;
    }
}
