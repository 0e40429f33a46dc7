// Stand-in for Couchbase Lite's AbstractReplicatorConfiguration, written for this project; it sends and receives no documents.

package com.couchbase.lite;

import java.util.List;

// Values are kept but unused; the stand-in always acts as a continuous replicator.
public abstract class AbstractReplicatorConfiguration {
    public enum ReplicatorType { PUSH_AND_PULL, PUSH, PULL }

    ReplicatorType type = ReplicatorType.PUSH_AND_PULL;
    boolean continuous;
    Authenticator authenticator;
    List<String> channels;

    AbstractReplicatorConfiguration() {}

    public void setReplicatorType(ReplicatorType type) { this.type = type; }

    public void setContinuous(boolean continuous) { this.continuous = continuous; }

    public void setAuthenticator(Authenticator authenticator) { this.authenticator = authenticator; }

    public void setChannels(List<String> channels) { this.channels = channels; }
}
