// A small replacement for Couchbase Lite's Blob class, written for this project (not the real
// library).
package com.couchbase.lite;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

/** Binary content of a document, read at once from a URL. */
public class Blob implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String contentType;
    private final byte[] content;

    /** Reads all bytes of the URL; throws IOException (e.g. FileNotFoundException) when it can't. */
    public Blob(String contentType, URL url) throws IOException {
        this.contentType = contentType;
        try (InputStream in = url.openStream()) {
            this.content = in.readAllBytes();
        }
    }

    public byte[] getContent() {
        return content.clone();
    }
}
