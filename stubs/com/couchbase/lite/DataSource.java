// A small replacement for Couchbase Lite's DataSource class, written for this project (not the
// real library).
package com.couchbase.lite;

/** A query source: every document of a database, under an optional alias. */
public class DataSource {
    final Database database;
    final String alias;

    private DataSource(Database database, String alias) {
        this.database = database;
        this.alias = alias;
    }

    public static DataSource database(Database database) {
        return new DataSource(database, null);
    }

    public DataSource as(String alias) {
        return new DataSource(database, alias);
    }
}
