// A small replacement for Couchbase Lite's DatabaseConfiguration class, written for this project
// (not the real library).
package com.couchbase.lite;

import android.content.Context;

import java.io.File;

/** Where a database keeps its file: the context's files directory. */
public class DatabaseConfiguration {
    final File directory;

    public DatabaseConfiguration(Context context) {
        this.directory = context.getFilesDir();
    }
}
