// Stand-in for Couchbase Lite's ListenerToken, written for this project; it sends and receives no documents.

package com.couchbase.lite;

public final class ListenerToken {
    ListenerToken() {}
}
