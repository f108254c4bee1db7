/*
 * Opens the app's SQLite database "smart_audio_guide.db" at version 1 through one shared helper.
 * When the database is first created or its version changes, it hands the table and index setup to
 * CodeMappingDao inside a single transaction.
 */
package com.ixredor.smartaudioguide.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixredor.smartaudioguide.c.AppLog;
import com.ixredor.smartaudioguide.sqlite.dao.CodeMappingDao;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        this(context, "smart_audio_guide.db");
    }

    private DatabaseHelper(Context context, String name) {
        this(context, name, 1);
    }

    private DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two helpers. The context from the
     * first call is kept, and later calls return that same helper whatever context they pass.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance != null)
            return instance;

        instance = new DatabaseHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLog.info("DatabaseHelper", "create database and init tables and indexes");
        initTables(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info("DatabaseHelper", "upgrade database");
        // Passing false rather than true lets createOrUpgrade tell an existing table from a new
        // one.
        initTables(db, false);
    }

    private void initTables(SQLiteDatabase db, boolean isCreate) {
        db.beginTransaction();
        CodeMappingDao codeMappingDao = new CodeMappingDao();
        codeMappingDao.createOrUpgrade(db, isCreate);
        
        // Marking the transaction successful before endTransaction is what makes the work commit;
        // without it, endTransaction rolls back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
