// Stand-in for Couchbase Lite's Endpoint, written for this project; it sends and receives no documents.

package com.couchbase.lite;

public interface Endpoint {}
