// Stand-in for Couchbase Lite's ReplicatorConfiguration, written for this project; it sends and receives no documents.

package com.couchbase.lite;

public final class ReplicatorConfiguration extends AbstractReplicatorConfiguration {
    final Database database;
    final Endpoint target;

    public ReplicatorConfiguration(Database database, Endpoint target) {
        this.database = database;
        this.target = target;
    }
}
