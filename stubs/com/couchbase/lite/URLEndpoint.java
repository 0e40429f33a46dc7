// Stand-in for Couchbase Lite's URLEndpoint, written for this project; it sends and receives no documents.

package com.couchbase.lite;

import java.net.URI;

public final class URLEndpoint implements Endpoint {
    final URI uri;

    /**
     * Any URI is accepted here; Couchbase Lite's URLEndpoint rejects schemes other than ws and
     * wss.
     */
    public URLEndpoint(URI uri) { this.uri = uri; }
}
