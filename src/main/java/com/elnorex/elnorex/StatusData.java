/*
 * Wraps a SQLite database that a SQLiteOpenHelper creates on first open, with one table for
 * downloaded horoscope rows and one for the subscribed e-mail. Each call opens the database
 * through the helper. Queries hand back Cursors for the caller to read and close. Inserts use
 * CONFLICT_IGNORE, so a row whose _id is already present is dropped, and replacing a row takes a
 * delete first.
 */
package com.elnorex.elnorex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite store: the downloaded horoscopes, one row whose columns are _id, created_at and the
 * twelve signs' texts txt, txt2 … txt12 in that order, and apart from them the subscribed e-mail.
 */
public class StatusData {
    static final String DB_NAME = "elnorex.db";
    /**
     * Raising this calls onUpgrade, whose empty body leaves both tables and their columns as they
     * were.
     */
    static final int DB_VERSION = 1;
    static final String TABLE = "status";
    static final String EMAILS = "emails";

    private final DbHelper dbHelper;

    class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + " (_id int primary key, created_at text, txt text, txt2 text,"
                    + " txt3 text, txt4 text, txt5 text, txt6 text, txt7 text, txt8 text, txt9 text, txt10 text,"
                    + " txt11 text, txt12 text)");
            db.execSQL("create table " + EMAILS + " (_id int primary key, created_at text, txt13 text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is only the first version.
        }
    }

    public StatusData(Context context) {
        dbHelper = new DbHelper(context);
    }

    public Cursor getStatusUpdates() {
        return dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
    }

    public void delete() {
        // The null where-clause removes every horoscope row; the emails table is left as it is.
        dbHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    public void insertOrIgnore(ContentValues values) {
        // A row whose _id already exists is skipped without error, so the stored row stays until
        // delete() clears the table; for example, a second insert with _id 50 changes nothing.
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // Column 2 of each row is the e-mail (txt13).
    public Cursor getEmails() {
        return dbHelper.getReadableDatabase().query(EMAILS, null, null, null, null, null, null);
    }

    public void insertEmail(ContentValues values) {
        dbHelper.getWritableDatabase().insertWithOnConflict(EMAILS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteEmails() {
        // Clears every stored address; afterwards getEmails() returns a cursor with a count of 0.
        dbHelper.getWritableDatabase().delete(EMAILS, null, null);
    }
}
