// A small replacement for Couchbase Lite's MutableArray class, written for this project (not the
// real library).
package com.couchbase.lite;

import java.util.ArrayList;

/** An array that values can be added to. */
public class MutableArray extends Array {
    public MutableArray() {
        super(new ArrayList<>());
    }

    public MutableArray addString(String value) {
        list.add(value);
        return this;
    }

    public MutableArray addInt(int value) {
        list.add(value);
        return this;
    }
}
