/*
 * Fetches and parses TAF forecasts for one station code. The first constructor builds two
 * candidate URLs from the code, an HTML page and a plain text file, and getUrl returns the first
 * one as the data source. parse strips any surrounding HTML with cleanAddsTaf, then has Taf build
 * a TimeSeries. If anything fails, it returns an empty series instead. isDataAvailable rebuilds
 * the URLs, downloads through Utl.downloadUrl, and parses the result. It reports true only if the
 * parsed series has data valid beyond the current time.
 */
package com.landevia.wx.wxdata.taf;

import com.landevia.wx.wxdata.ForecastDao;
import com.landevia.wx.wxdata.ForecastProviderBase;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.BasicTimeSet;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.weather.TimeSet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TafForecastProvider extends ForecastProviderBase {
	public final static String TYPE = "TAF";
	private String icaoCode;
	private TimeZone tz;

	/**
	 * The %s in each template is filled with the station code using Locale.US formatting.
	 */
	private static String ADDS_TAF_URL_BASE = "http://aviationweather.gov/adds/tafs/?station_ids=%s&std_trans=standard&submit_taf=Get+TAFs";
	private static String NOAA_TAF_URL_BASE = "http://weather.noaa.gov/pub/data/forecasts/taf/stations/%s.TXT";
	/**
	 * (?s) lets the dot cross newlines. The lookahead stops the capture at the first "</". For
	 * example, ">TAF KXYZ 2606/2712 ...</pre>" gives group 1 = "TAF KXYZ 2606/2712 ...".
	 */
	public final static Pattern ADDS_TAF = Pattern.compile("(?s)>\\s*(TAF\\n?\\s+((?!</).)+)</");
	protected URL[] noaaTafUrls;
	/**
	 * This schedule is static, so it is shared by every instance and returned unchanged by
	 * getReleaseSchedule.
	 */
	private static TimeSet issueTimeSet = new BasicTimeSet(30, 630, 1230, 1830);

	public TafForecastProvider(TimeZone tz, ForecastDao forecastDao,
			String icaoCode) {
		super(forecastDao);
		this.tz = tz;
		this.icaoCode = icaoCode;

		// If URL creation fails, noaaTafUrls stays null, and getUrl then returns null.
		try {
			this.noaaTafUrls = this.createUrl(icaoCode);
		}
		catch (MalformedURLException e) {
			Bug.minor(this, e, "Can't create Taf forecast Url from icaoCode:"
					+ icaoCode);
		}
	}

	/**
	 * This constructor leaves tz and noaaTafUrls null, so getUrl returns null and parse hands Taf
	 * a null time zone.
	 */
	public TafForecastProvider(String icaoCode) {
		super(null);
		this.icaoCode = icaoCode;
	}

	private URL[] createUrl(String icaoCode) throws MalformedURLException {
		return new URL[] {
				Utl.toURL(String.format(Locale.US, ADDS_TAF_URL_BASE, icaoCode)),
				Utl.toURL(String.format(Locale.US, NOAA_TAF_URL_BASE, icaoCode)),	
		};
	}

	
	@Override
	public String getType() {
		return TafForecastProvider.TYPE;
	}
	@Override
	public TimeSeries parse(String forecastText) throws WxDataException {
		String s = this.cleanAddsTaf(forecastText);
		TimeSeries ts = null;
		
		try {
			// Any exception from Taf is logged and swallowed, so parse falls through to return an
			// empty series rather than throwing.
			ts = new Taf(s, tz, new DataSource(this.getUrl(), DataSource.Type.Taf)).createTimeSeries();
		}
		catch (Exception e) {
			Bug.minor(this, e, "Could not parse taf");
		}

		if (ts == null) {
			ts = TimeSeries.empty();
		}
		return ts;
	}
	/**
	 * There are three outcomes: the regex group when the regex matches, otherwise the text from
	 * the first case-insensitive occurrence of the station code up to the next '<', otherwise the
	 * input unchanged. A null input is returned as null.
	 */
	private String cleanAddsTaf(String forecastText) {
		if (forecastText != null) {
			Matcher addsTafMatcher = ADDS_TAF.matcher(forecastText);
			if (addsTafMatcher.find()) {
				forecastText = addsTafMatcher.group(1);
			}
			else {
				int icaoIndex = forecastText.toUpperCase().indexOf(icaoCode.toUpperCase());
				if (icaoIndex != -1) {
					// For example, "<p>KXYZ 2606/2712 ...<br>" becomes "KXYZ 2606/2712 ...".
					forecastText = forecastText.substring(icaoIndex);
					
					// Determine when forecast text ends
					int angleBracketIndex = forecastText.indexOf("<");
					if (angleBracketIndex >= 0) {
						forecastText = forecastText.substring(0, angleBracketIndex);
					}
				}
			}						
		}
		return forecastText;
	}
	@Override
	protected URL getUrl() {
		return this.noaaTafUrls != null && this.noaaTafUrls.length > 0 ?
				this.noaaTafUrls[0] : null;
	}
	@Override
	public String getLocation() {
		return this.icaoCode;		
	}
	@Override
	public TimeSet getReleaseSchedule() {
		return TafForecastProvider.issueTimeSet;
	}
	/**
	 * It builds URLs freshly instead of reading noaaTafUrls, so it also works for an instance made
	 * with the one-argument constructor. It returns false on a URL error, a download error, empty
	 * data, a parse error, or a series without data.
	 */
	public boolean isDataAvailable() {
		boolean available = true;
		URL[] urls;
		try {
			urls = this.createUrl(this.icaoCode);
		}
		catch (MalformedURLException e1) {
			Bug.minor(this, e1, "Could not create valid noaa taf url during valid check. icaoCode:" + this.icaoCode);
			return false;
		}
		
		String data;
		try {
			data = Utl.downloadUrl(3, urls);
		}
		catch (DownloadException e) {
			Bug.minor(this, e);
			return false;
		}

		if (data == null || data.length() <= 0) {
			available = false;
		}
		else {
			TimeSeries ts;
			try {
				ts = this.parse(data);
			}
			catch (WxDataException e) {
				return false;
			}

			long now = UtcDate.now().getTime();
			// The series also counts as unavailable when its validity end is at or before now,
			// compared in epoch milliseconds.
			if (ts == null || ts.hasData() == false ||
					ts.getValidity().getValidToex() <= now) {
				available = false;
			}
		}
		return available;
	}


}
