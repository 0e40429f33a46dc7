// Stand-in for Couchbase Lite's Authenticator, written for this project; it sends and receives no documents.

package com.couchbase.lite;

public abstract class Authenticator {
    Authenticator() {}
}
