/*
 * Stores and reads forecasts and bug reports through a ContentResolver at WeatherContentProvider's
 * forecast and bug URIs. Forecasts are keyed by provider type and location. Saving updates the
 * existing rows for that pair or inserts a new one, and reading returns the newest row by receipt
 * time. Timestamps are written with formatT8 and read back with createT8. Bugs are only inserted,
 * and they are listed newest first.
 */
package com.landevia.wx.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.landevia.wx.wxdata.ForecastDao;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.BugDao;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.UtcDate;

import java.util.ArrayList;
import java.util.List;

public class WxDao implements ForecastDao, BugDao {

	private final ContentResolver contentResolver;
	/**
	 * Column order fixes the cursor indexes 0 to 3 read in getLatestForecast.
	 */
	private static String[] FORECAST_COLUMNS =
			{	WxSchema.Forecast.type.name(),
				WxSchema.Forecast.location.name(),
				WxSchema.Forecast.received_at.name(),
				WxSchema.Forecast.data.name()
			};
	private static String FORECAST_SORT_ORDER = WxSchema.Forecast.received_at + " DESC";
	private static String BUG_SORT_ORDER = WxSchema.Bug.created_at + " DESC";
	private static String[] BUG_COLUMNS =
			{	WxSchema.Bug.created_at.name(),
				WxSchema.Bug.data.name()
			};

    public WxDao(ContentResolver contentResolver) {
    	this.contentResolver = contentResolver;
	}

	@Override
	public void saveForecast(String providerType, String location, String forecastText) {
		PerfTimer t = new PerfTimer("Saving " + providerType);
		ContentValues initialValues = new ContentValues();
		// Any null field is reported and nothing is written.
		if (location == null || providerType == null || forecastText == null) {
			Bug.major(this, "Missing values, not saving forecast to database:",
					"t:"+providerType, "l:"+location, "forecast:"+forecastText);
		}
		else {
			initialValues.put(WxSchema.Forecast.type.name(), providerType);
			initialValues.put(WxSchema.Forecast.location.name(), location);
			initialValues.put(WxSchema.Forecast.received_at.name(), UtcDate.now().formatT8());
			initialValues.put(WxSchema.Forecast.data.name(), forecastText);	
			// When a row already exists, every row matching this type and location is overwritten
			// with the new text and time; otherwise a new row is inserted.
			ForecastRow latestForecast = getLatestForecast(providerType, location);
			if (latestForecast != null) {
				// Replace the stored forecast for this type and location
				contentResolver.update(WeatherContentProvider.FORECAST_URI, initialValues, " type = ? and location = ?", new String[] { providerType, location });
			}
			else {
				contentResolver.insert(WeatherContentProvider.FORECAST_URI, initialValues);
			}
		}
		t.printTime();
	}

	@Override
	public ForecastRow getLatestForecast(String providerType, String location) {
		PerfTimer t = new PerfTimer("Loading "
			+ providerType);
		ForecastRow result = null;
		Cursor cursor = contentResolver.query(	WeatherContentProvider.FORECAST_URI,
				FORECAST_COLUMNS,
				"type = ? and location = ?", new String[] { providerType, location },
				FORECAST_SORT_ORDER);
		try {
			// With the DESC sort the first row is the newest; an empty or null cursor gives a null
			// result.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				result = new ForecastRow(	
						cursor.getString(0),
						cursor.getString(1),
						UtcDate.createT8(cursor.getString(2)),
						cursor.getString(3));
			}
		} finally {
			// Closed in finally, so the cursor is released even if parsing the date throws.
			if (cursor!=null)
				cursor.close();
		}
		t.printTime();
		return result;
	}

	@Override
	public void saveBug(String data) {
		// A null report is stored as placeholder text.
		String s = data == null ? "<data was null>" : data;
		ContentValues initialValues = new ContentValues();
		initialValues.put(WxSchema.Bug.data.name(), s);
		initialValues.put(WxSchema.Bug.created_at.name(), UtcDate.now().formatT8());
		contentResolver.insert(WeatherContentProvider.BUG_URI, initialValues);
	}

	/**
	 * Returns up to 20 of the most recent bugs, newest first
	 */
	@Override
	public List<String> listBugsDescending() {
		List<String> bugList = new ArrayList<>();
		Cursor cursor = contentResolver.query(WeatherContentProvider.BUG_URI, BUG_COLUMNS, null, null, BUG_SORT_ORDER);
		int count = 0;
		try {
			if (cursor != null && cursor.getCount() > 0) {
				// The cursor starts before the first row, so checking isLast before each move
				// reads rows until the last one or 20 are done. With 3 rows it reads rows 0, 1 and
				// 2 and stops once row 2 is last; with 25 rows it stops after 20. Each entry is
				// created_at and data joined by a newline.
				while (!cursor.isLast() && count < 20) {
					cursor.moveToNext();
					bugList.add(String.valueOf(cursor.getString(0)) + "\n" + cursor.getString(1));
					count++;
				}
			}
		} finally {
			if (cursor!=null)
				cursor.close();
		}
		return bugList;
	}

}
