// A small replacement for Couchbase Lite's Array class, written for this project (not the real
// library).
package com.couchbase.lite;

import java.util.List;

/** An array value of a document. */
public class Array {
    final List<Object> list;

    Array(List<Object> list) {
        this.list = list;
    }

    /** A fresh copy as a plain list. */
    public List<Object> toList() {
        return Document.copyList(list);
    }
}
