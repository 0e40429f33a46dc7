// Stand-in for Couchbase Lite's AbstractReplicator, written for this project; it sends and receives no documents.

package com.couchbase.lite;

public abstract class AbstractReplicator {
    public enum ActivityLevel { STOPPED, OFFLINE, CONNECTING, IDLE, BUSY }

    /**
     * Progress here carries only a total; Couchbase Lite's Progress also reports getCompleted.
     */
    public static final class Progress {
        private final long total;

        Progress(long total) { this.total = total; }

        public long getTotal() { return total; }
    }

    public static final class Status {
        private final ActivityLevel level;
        private final Progress progress;
        private final CouchbaseLiteException error;

        Status(ActivityLevel level, Progress progress, CouchbaseLiteException error) {
            this.level = level;
            this.progress = progress;
            this.error = error;
        }

        public ActivityLevel getActivityLevel() { return level; }

        public Progress getProgress() { return progress; }

        public CouchbaseLiteException getError() { return error; }
    }

    AbstractReplicator() {}
}
