// Stand-in for Couchbase Lite's SessionAuthenticator, written for this project; it sends and receives no documents.

package com.couchbase.lite;

public final class SessionAuthenticator extends Authenticator {
    final String sessionId;
    final String cookieName;

    public SessionAuthenticator(String sessionId, String cookieName) {
        this.sessionId = sessionId;
        // A null cookieName stays null here, while Couchbase Lite substitutes its default session
        // cookie name.
        this.cookieName = cookieName;
    }
}
