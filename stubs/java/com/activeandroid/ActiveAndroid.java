// Stand-in for ActiveAndroid: a small replacement on Android's SQLite.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the one open database. Tables are created from the model annotations when a model class
 * is first used (see Schema).
 */
public final class ActiveAndroid {

    /** The app's own database name, so initialize(Context) and the splash screen share one file. */
    static final String DEFAULT_DATABASE_NAME = "trisavo.db";

    private static SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        // ActiveAndroid reads the database name from the AA_DB_NAME manifest entry; this stub
        // always opens its fixed default name.
        initialize(new Configuration.Builder(context).create());
    }

    /**
     * Opens the named database. A second call for the same file keeps the open database; another
     * name closes it and opens the new one.
     */
    public static synchronized void initialize(Configuration configuration) {
        Context context = configuration.context.getApplicationContext();
        if (context == null) {
            context = configuration.context;
        }
        String path = context.getDatabasePath(configuration.databaseName).getPath();
        if (database != null && database.isOpen() && path.equals(database.getPath())) {
            return;
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
        // This opens the file with no schema version and runs no migration scripts, unlike
        // ActiveAndroid's open helper. Tables appear only when Schema first touches a model class.
        database = context.openOrCreateDatabase(configuration.databaseName, Context.MODE_PRIVATE, null);
        createdTables.clear();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return database;
    }

    /**
     * Runs the create statement once per class and database. Inside a transaction it is not
     * remembered, since a rollback also undoes the CREATE TABLE. No lock is held while SQL runs,
     * so a transaction on another thread cannot block it for good.
     */
    static SQLiteDatabase getDatabase(Class<?> type, String createSql) {
        SQLiteDatabase db;
        synchronized (ActiveAndroid.class) {
            db = getDatabase();
            if (createdTables.contains(type)) {
                return db;
            }
        }
        db.execSQL(createSql);
        if (!db.inTransaction()) {
            synchronized (ActiveAndroid.class) {
                if (db == database) {
                    createdTables.add(type);
                }
            }
        }
        return db;
    }
}
