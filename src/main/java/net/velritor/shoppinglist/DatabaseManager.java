/*
 * Keeps one Couchbase Lite database per process in static state: the first getSharedInstance call
 * opens it, later calls return the same manager whatever Context they pass, and getDatabase
 * answers null until that first call has succeeded.
 */
package net.velritor.shoppinglist;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;

public class DatabaseManager {

    private static final String DATABASE_NAME = "shoppinglist";

    private static DatabaseManager instance;
    private static Database database;

    /**
     * Opens the app's database once per process, in the Context's files directory.
     */
    private DatabaseManager(Context context) {
        try {
            database = new Database(DATABASE_NAME, new DatabaseConfiguration(context));
        } catch (CouchbaseLiteException e) {
            // The failure leaves instance null, so the next getSharedInstance call tries to open
            // the database again.
            throw new IllegalStateException("Cannot open database " + DATABASE_NAME, e);
        }
    }

    public static synchronized DatabaseManager getSharedInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public static Database getDatabase() {
        return database;
    }
}
