package com.dorvevan.serpentdriver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: "photos" holds the photos taken on PhotoActivity and "drivers" the
 * rows its gallery reads. Each table has the "_id" that a CursorAdapter needs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "serpentdriver.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_code TEXT,"
                + " name TEXT, pic_mode TEXT, quiz_code TEXT, status_upload TEXT);");
        db.execSQL("CREATE TABLE drivers (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT,"
                + " pin TEXT, user_code TEXT, user_name TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
