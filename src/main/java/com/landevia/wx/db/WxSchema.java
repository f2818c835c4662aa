/*
 * Defines the local SQLite database "weather" with two tables, forecast and bug, through
 * SQLiteOpenHelper. Android calls onCreate when the database file is new and onUpgrade when the
 * stored version is below DATABASE_VERSION. The upgrade drops both tables and rebuilds them with
 * onCreate. The enums list each table's columns in the order they are created.
 */
package com.landevia.wx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landevia.wx.wxdata.util.L;

public class WxSchema extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade on existing databases, which erases every stored forecast
     * and bug.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String DATABASE_NAME = "weather";

    /**
     * Mirrors the forecast columns; no SQL in this file is built from these constants.
     */
    public enum Forecast{
        _id, received_at, type, location, data
    }

    public enum Bug{
        _id, created_at, data
    }

    public WxSchema(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (L.inf()) {
            L.inf("Database create called.");
        }

        // Timestamps are stored as text, in the form WxDbOld writes them.
        db.execSQL(
                "create table forecast (_id integer primary key autoincrement, "
                        + "received_at text, type text, location text, data text);");

        db.execSQL(
                "create table bug (_id integer primary key autoincrement, "
                        + "created_at text, data text);");

        if (L.inf()) {
            L.inf("Database created ok.");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (L.inf()) {
            L.inf("Database upgrade v:" + oldVersion + " to v:" + newVersion + " called.");
        }

        // Upgrades discard all stored data and recreate the tables.
        db.execSQL("DROP TABLE IF EXISTS forecast");
        db.execSQL("DROP TABLE IF EXISTS bug");
        // The drops must come first, because create table fails when the table already exists.
        onCreate(db);

        if (L.inf()) {
            L.inf("Database upgrade v:" + oldVersion + " to " + newVersion + " done.");
        }
    }
}
