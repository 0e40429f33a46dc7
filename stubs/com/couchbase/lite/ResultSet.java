// A small replacement for Couchbase Lite's ResultSet class, written for this project (not the real
// library).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The rows of an executed query. */
public class ResultSet implements Iterable<Result> {
    private final List<Result> results;

    ResultSet(List<Result> results) {
        this.results = Collections.unmodifiableList(results);
    }

    @Override
    public Iterator<Result> iterator() {
        // Every call starts again at the first row, unlike Couchbase Lite, whose result set is
        // used up by iterating it.
        return results.iterator();
    }

    public List<Result> allResults() {
        return new ArrayList<>(results);
    }
}
