/*
 * Exposes two SQLite tables through one content provider. Each call first turns its URI into a
 * table name through table(), then passes its other arguments to the schema's database unchanged.
 * The matcher's codes double as indexes into TABLE_NAMES, so the two must stay in step. onCreate
 * must have built the schema before any query, insert, update or delete runs.
 */
package com.landevia.wx.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * The store for forecasts and bug reports: the forecast and bug tables of WxSchema, with the
 * selection and its arguments passed through as given.
 */
public class WeatherContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.landevia.wx.db.WeatherContentProvider";
    public static final Uri FORECAST_URI = Uri.parse("content://" + AUTHORITY + "/forecast");
    public static final Uri BUG_URI = Uri.parse("content://" + AUTHORITY + "/bug");

    /**
     * A URI that matches neither path, such as one with an appended row id, gets NO_MATCH (-1).
     */
    private static final UriMatcher TABLES = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] TABLE_NAMES = { "forecast", "bug" };

    static {
        TABLES.addURI(AUTHORITY, TABLE_NAMES[0], 0);
        TABLES.addURI(AUTHORITY, TABLE_NAMES[1], 1);
    }

    private WxSchema schema;

    @Override
    public boolean onCreate() {
        schema = new WxSchema(getContext());
        return true;
    }

    private String table(Uri uri) {
        int match = TABLES.match(uri);
        // The -1 is turned into an exception here, before it could index TABLE_NAMES out of
        // bounds.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLE_NAMES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return schema.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = schema.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes null. Row 42 of the forecast
        // table becomes FORECAST_URI with "/42" appended.
        return id < 0 ? null : Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return schema.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return schema.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
