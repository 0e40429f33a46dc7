// Stand-in for Couchbase Lite's ReplicatorChange, written for this project; it sends and receives no documents.

package com.couchbase.lite;

/**
 * Has no getReplicator(), unlike Couchbase Lite's ReplicatorChange.
 */
public final class ReplicatorChange {
    private final AbstractReplicator.Status status;

    ReplicatorChange(AbstractReplicator.Status status) { this.status = status; }

    public AbstractReplicator.Status getStatus() { return status; }
}
