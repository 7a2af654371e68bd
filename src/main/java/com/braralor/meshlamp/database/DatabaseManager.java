/*
 * Shares one open SQLiteDatabase across the process so that every DAO uses the same connection.
 * initialize must run before getInstance, which throws otherwise. getDatabase opens the database
 * lazily and reuses it until close is called, and the next getDatabase after that reopens it.
 */
package com.braralor.meshlamp.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Database 管理
 */
public class DatabaseManager {

    private AtomicBoolean open = new AtomicBoolean(false);

    private static DatabaseManager instance;

    private static SQLiteOpenHelper helper;

    private SQLiteDatabase database;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Only the first call has any effect. A later call with a different helper is ignored, and the
     * first helper stays in use.
     */
    public static synchronized void initialize(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }

    /**
     * The method is synchronized so that two threads cannot both see the closed flag and open the
     * database twice.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (!open.get()) {
            database = helper.getWritableDatabase();
            open.set(true);
        }
        return database;
    }

    /**
     * Closing is a no-op when nothing is open, so repeated calls are harmless.
     */
    public synchronized void close() {
        if (open.get()) {
            database.close();
            open.set(false);
        }
    }
}
