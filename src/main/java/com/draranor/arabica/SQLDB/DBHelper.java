/*
 * Opens the notification database through SQLiteOpenHelper, which calls onCreate on first use and
 * onUpgrade when the stored version is below DATABASE_VERSION, and offers one call that empties
 * the table.
 */
package com.draranor.arabica.SQLDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of the push notifications the member received.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "arabica.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NOTIFICATIONS = "notifications";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is assigned by SQLite and, with AUTOINCREMENT, is not reused after rows are
        // deleted.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, message TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no rows: the table is dropped and rebuilt empty, so every stored
        // notification is lost when the version rises.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    public void deleteAllNotification() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause matches every row, so the whole table is cleared.
        db.delete(TABLE_NOTIFICATIONS, null, null);
        // The handle is closed here, so a caller needs a fresh getWritableDatabase for any later
        // work.
        db.close();
    }
}
