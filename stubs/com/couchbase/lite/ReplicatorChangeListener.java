// Stand-in for Couchbase Lite's ReplicatorChangeListener, written for this project; it sends and receives no documents.

package com.couchbase.lite;

public interface ReplicatorChangeListener {
    void changed(ReplicatorChange change);
}
