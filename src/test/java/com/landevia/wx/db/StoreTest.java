/*
 * Checks that WxDao keeps one stored forecast per type and location, so a second save replaces the
 * first rather than adding a row.
 */
package com.landevia.wx.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void aSecondSaveForTheSameTypeAndLocationReplacesTheFirst() {
        WxDao dao = new WxDao(RuntimeEnvironment.getApplication().getContentResolver());
        // Nothing is stored for TAF at NZAA before the first save.
        assertNull(dao.getLatestForecast("TAF", "NZAA"));
        dao.saveForecast("TAF", "NZAA", "first");
        dao.saveForecast("TAF", "EGLL", "other place");
        // The second NZAA save replaces the first, and EGLL's row is untouched.
        dao.saveForecast("TAF", "NZAA", "second");
        assertEquals("second", dao.getLatestForecast("TAF", "NZAA").forecastData);
        assertEquals("other place", dao.getLatestForecast("TAF", "EGLL").forecastData);
        // Querying WeatherContentProvider directly for location NZAA finds a single row, not two.
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(WeatherContentProvider.FORECAST_URI, null, "location = ?", new String[] { "NZAA" }, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }
}
