// Stand-in for Couchbase Lite's Replicator, written for this project; it sends and receives no documents.

package com.couchbase.lite;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// start() only opens a TCP connection to the endpoint; listeners run on the caller's thread.
public final class Replicator extends AbstractReplicator {
    private final ReplicatorConfiguration config;
    private final Map<ListenerToken, ReplicatorChangeListener> listeners = new LinkedHashMap<>();
    private volatile Status status = new Status(ActivityLevel.STOPPED, new Progress(0), null);
    private Socket socket;

    public Replicator(ReplicatorConfiguration config) { this.config = config; }

    /**
     * Only opens a TCP connection, then calls the listeners with CONNECTING, BUSY and IDLE before
     * it returns, unlike Couchbase Lite, whose start() returns at once and replicates documents in
     * the background.
     */
    public synchronized void start() {
        if (socket != null) { return; }
        URI uri = config.target instanceof URLEndpoint ? ((URLEndpoint) config.target).uri : null;
        Socket s = new Socket();
        try {
            if (uri == null || uri.getHost() == null) { throw new IOException("no host in " + uri); }
            int port = uri.getPort() >= 0 ? uri.getPort() : "wss".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            s.connect(new InetSocketAddress(uri.getHost(), port), 2000);
        } catch (IOException | RuntimeException e) {
            close(s);
            post(new Status(ActivityLevel.OFFLINE, new Progress(0),
                new CouchbaseLiteException("cannot connect: " + e.getMessage(), 111)));
            return;
        }
        socket = s;
        Progress progress = new Progress(config.database.getCount());
        for (ActivityLevel level : new ActivityLevel[] {ActivityLevel.CONNECTING, ActivityLevel.BUSY, ActivityLevel.IDLE}) {
            if (socket != s) { return; } // a listener stopped it
            post(new Status(level, progress, null));
        }
    }

    public synchronized void stop() {
        close(socket);
        socket = null;
        post(new Status(ActivityLevel.STOPPED, status.getProgress(), null));
    }

    /**
     * Does nothing here, unlike Couchbase Lite, where it makes the next replication start over
     * from the beginning.
     */
    public void resetCheckpoint() {}

    public Status getStatus() { return status; }

    public ListenerToken addChangeListener(ReplicatorChangeListener listener) {
        ListenerToken token = new ListenerToken();
        synchronized (listeners) { listeners.put(token, listener); }
        return token;
    }

    public void removeChangeListener(ListenerToken token) {
        if (token == null) { return; }
        synchronized (listeners) { listeners.remove(token); }
    }

    private void post(Status newStatus) {
        status = newStatus;
        List<ReplicatorChangeListener> copy;
        synchronized (listeners) { copy = new ArrayList<>(listeners.values()); }
        ReplicatorChange change = new ReplicatorChange(newStatus);
        for (ReplicatorChangeListener l : copy) { l.changed(change); }
    }

    private static void close(Socket s) {
        if (s == null) { return; }
        try { s.close(); } catch (IOException ignored) { }
    }
}
