/*
 * Stores weather forecasts and bug reports in a local SQLite database that WxSchema creates.
 * open() must be called before any other method, because it builds the helper and keeps the
 * writable connection in mDb; close() releases it through the helper. saveForecast keeps one row
 * per type and location: it looks the pair up with getLatestForecast and updates the row if found,
 * otherwise inserts one. Bug entries are only appended, and listBugsDescending reads them back
 * newest first.
 */
package com.landevia.wx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.landevia.wx.wxdata.ForecastDao;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.BugDao;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.UtcDate;

import java.util.ArrayList;
import java.util.List;

public class WxDbOld implements ForecastDao, BugDao {

    private final Context mCtx;

    private WxSchema mDbHelper;
    private SQLiteDatabase mDb;

    public WxDbOld(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Returns this object typed as BugDao, so a caller can chain open() straight into bug calls.
     */
    public BugDao open() throws SQLException {
        mDbHelper = new WxSchema(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    @Override
    public void saveForecast(
            String type, String location, String forecastText) {
        PerfTimer t = new PerfTimer("Saving " + type);

        ContentValues initialValues = new ContentValues();

        // All three values are required; if any is null, Bug.major logs them and nothing is
        // written.
        if (location != null && type != null && forecastText != null) {
            initialValues.put("type", type);
            initialValues.put("location", location);
            // The timestamp is taken at save time in UTC as formatT8 text; getLatestForecast
            // parses the same text back with UtcDate.createT8.
            initialValues.put("received_at", UtcDate.now().formatT8());
            initialValues.put("data", forecastText);

            // The lookup only decides between update and insert, so saving the same type and
            // location twice leaves one row with the newer data.
            ForecastRow latestForecast = getLatestForecast(type, location);

            if (latestForecast != null) {
                // Replaces data and received_at in every row matching the pair.
                mDb.update("forecast", initialValues, " type = ? and location = ?",
                        new String[]{type, location});
            } else {
                mDb.insert("forecast", null, initialValues);
            }
        } else {
            Bug.major(this, "Missing values, not saving forecast to database:",
                    "t:" + type, "l:" + location, "forecast:" + forecastText);
        }

        // The timer is printed even when the save was skipped.
        t.printTime();
    }

    @Override
    public ForecastRow getLatestForecast(String type, String location) {
        PerfTimer t = new PerfTimer("Loading " + type);
        ForecastRow result = null;
        Cursor cursor = mDb.rawQuery(
                "select type,location,received_at,data from forecast where type = ? and location = ?",
                new String[]{type, location});

        // With no match the result stays null; with several matches only the first row the cursor
        // returns is used.
        if (cursor.getCount() > 0) {
            cursor.moveToNext(); // only expected to be one

            // Column indexes follow the select list: 0 type, 1 location, 2 received_at, 3 data.
            result = new ForecastRow(
                    cursor.getString(0), cursor.getString(1), UtcDate.createT8(cursor.getString(2)), cursor.getString(3));
        }
        cursor.close();
        t.printTime();
        return result;
    }

    @Override
    public void saveBug(String data) {
        // A null report is stored as placeholder text, so a row is still written.
        String dataFinal = data == null ? "<data was null>" : data;

        ContentValues initialValues = new ContentValues();
        initialValues.put("data", dataFinal);
        initialValues.put("created_at", UtcDate.now().formatT8());

        mDb.insert("bug", null, initialValues);
    }

    @Override
    public List<String> listBugsDescending() {
        Cursor cursor = mDb.rawQuery("select created_at,data from bug order by created_at desc", null);
        List<String> bugList = new ArrayList<String>();

        // The count check keeps isLast off an empty cursor; with 2 rows the loop moves to row 0,
        // then to row 1, where isLast ends it after both are read.
        if (cursor.getCount() > 0) {
            while (!cursor.isLast()) {
                cursor.moveToNext();
                // Each entry is the timestamp, a newline, then the stored text.
                bugList.add(cursor.getString(0) + "\n" + cursor.getString(1));
            }
        }
        cursor.close();
        return bugList;
    }
}
