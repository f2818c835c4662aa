/*
 * Parses a TAF bulletin into a TimeSeries of Forecasts. The constructor trims the text to its last
 * TAF header. parseMainLine then splits off the header and base conditions, records the ICAO code,
 * amendment flag, validity and issue time, and seeds the series with one forecast over the whole
 * validity. parseTrends walks each BECMG, TEMPO, PROB or FM section in text order, adding
 * forecasts built on the series' last entry or from nothing, and then sorts and adjusts the
 * series. Any failure during construction is rethrown as a WxDataException carrying the input
 * text.
 */
package com.landevia.wx.wxdata.taf;

import com.landevia.wx.wxdata.metar.MetarLine;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.weather.ValidityPeriod;
import com.landevia.wx.wxdata.weather.Weather;

import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Taf
{
	/**
	 * Matches a day-hour span such as 2512/2618, meaning the 25th at 12:00 to the 26th at 18:00.
	 */
	public static final String VALIDITY = "([0-9]{4}/[0-9]{4})";
	/**
	 * A single start time after a space or FM. Six digits (ddHHmm) are tried before four (ddHH).
	 */
	public static final String VALIDITY_FROM = "(?: |FM)([0-9]{6}|[0-9]{4})";
	public static final Pattern VALIDITY_PAT = Pattern.compile(VALIDITY);
	public static final Pattern VALIDITY_FROM_PAT = Pattern.compile(VALIDITY_FROM);
	/**
	 * For TAF AMD EGLL 251100Z 2512/2618, group 1 is "AMD " and group 2 is EGLL. Without a type
	 * word, the optional three-letter group fails because EGL is followed by L rather than
	 * whitespace, so the whole code lands in group 2.
	 */
	public static final Pattern BASIC_TAF = Pattern.compile("^\\s*(?:TAF\\s+)?([A-Z]{3}\\s+)?([A-Z]+)\\s+(?:([0-9]+Z)\\s+)?([0-9]{4}/[0-9]{4})");
	final static String CAVOK = "CAVOK";
	final static Pattern REMARKS = Pattern.compile(" RMK.*");
	final static String DELIM = "(?: |\n|$)";
	/**
	 * A keyword counts only at the start of the text or after whitespace, so the same letters
	 * inside another token do not start a trend.
	 */
	final static Pattern TREND_START = Pattern
			.compile("(^|\\s|\n)(BECMG|TEMPO|FM|PROB30(\\s+TEMPO)?|PROB40(\\s+TEMPO)?)");
	final static Pattern SECTION_START = Pattern.compile("BECMG|TEMPO|FM|PROB30|PROB40|\r?\n");
	/**
	 * Each match is one trend: a start keyword followed by characters up to the next start
	 * keyword. Because '.' does not cross a line break, a section also ends at the end of its
	 * line.
	 */
	final static Pattern TREND = Pattern.compile("((" + TREND_START + ")((?!(" + TREND_START + ")).)+)");
	final static Pattern TERMINATOR = Pattern.compile("=$"); 
	private MetarLine metarLine;
	private List<Weather> weatherList;
	private boolean isCorrection;
	private TimeSeries forecastSeries;
	private String icaoCode;
	private ValidityPeriod validityPeriod;
	/**
	 * Text from the first trend keyword onward; empty when the TAF has no trends.
	 */
	private String tafTrends;
	private final TimeZone tz;
	private String originalTaf;
	private DataSource dataSource;
	private static final int ONE_HOUR_MS = 1000 * 60 * 60;
	/**
	 * Stamped on every forecast created. It comes from the header or, when the header has none,
	 * from the validity start.
	 */
	private UtcDate issueTime;

	protected Taf(String taf, TimeZone tz) throws WxDataException
	{
		this(taf, tz, new DataSource((java.net.URL) null, DataSource.Type.Taf));
	}

	public Taf(String taf, TimeZone tz, DataSource dataSource) throws WxDataException
	{
		try
		{
			this.dataSource = dataSource;
			this.tz = tz;
			this.originalTaf = cleanup(taf);
			parse();
		}
		catch (Exception e)
		{
			throw new WxDataException("Could not create taf [" + taf + "]", e);
		}
	}

	/**
	 * Repair the taf to remove anything before the start of the last "TAF" tag. Also
	 * remove any trailing '=' character.
	 */
	private String cleanup(String taf)
	{
		int index = taf.lastIndexOf("TAF");
		if (index != -1)
		{
			taf = taf.substring(index);
			// The trailing '=' is stripped here only when a TAF header was found. parseMainLine
			// removes a trailing '=' again in either case.
			if (taf.endsWith("="))
				taf = taf.substring(0, taf.length() - 1);
		}
		return taf;
	}

	private void parse() throws TafFormatException
	{
		parseMainLine();
		parseTrends();
	}

	private void parseTrends() throws TafFormatException
	{
		Matcher trendMatcher = TREND.matcher(tafTrends);
		while (trendMatcher.find())
		{
			String trend = trendMatcher.group().trim();
			
			if (trend.startsWith("BECMG"))
			{
				// A BECMG change lasts from its own start to the end of the whole TAF validity,
				// not just its stated window. Example: BECMG 2514/2516 in a 2512/2618 TAF covers
				// 2514 to 2618.
				MetarLine m = new MetarLine(stripValidity(trend), tz);
				ValidityPeriod p = parseValidity(trend);
				long from = p.getValidFrom();
				ValidityPeriod validity = new ValidityPeriod(from, validityPeriod.getValidToex());
				Forecast forecast = createDeltaForecast(m, validity, 100);
				forecastSeries.add(forecast);
			}
			else if (trend.startsWith("TEMPO") || trend.startsWith("PROB"))
			{
				// The copy of the prevailing forecast is taken before the temporary one is added,
				// because lastForecast would otherwise return the temporary forecast. The copy
				// restarts at the end of the temporary window so the base conditions resume.
				// Example: TEMPO 2514/2516 yields a temporary forecast for 2514–2516, followed by
				// the copy from 2516.
				Forecast nextForecast = forecastSeries.lastForecast().copy();
				MetarLine m = new MetarLine(stripValidity(trend), tz);
				ValidityPeriod validity = parseValidity(trend);
				// Plain TEMPO keeps 100. PROB30 TEMPO contains PROB30, so it gets 30.
				int probability = 100;
				if (trend.contains("PROB40")) probability = 40;
				else if (trend.contains("PROB30")) probability = 30;
				Forecast forecast = createDeltaForecast(m, validity, probability);
				forecastSeries.add(forecast);
				nextForecast.getValidity().setValidFrom(validity.getValidToex());
				forecastSeries.add(nextForecast);
			}
			else if (trend.startsWith("FM"))
			{
				// An FM section builds a forecast with no previous one. Through parseValidity, it
				// spans one hour from its stated time.
				MetarLine m = new MetarLine(stripValidity(trend), tz);
				Forecast forecast = createForecast(m, parseValidity(trend), 100);
				forecastSeries.add(forecast);
			}
		}
		// These adjustments run once, after every section has been added.
		this.forecastSeries.sortForecastsByFrom();
		this.forecastSeries.alignForecastsToValidityPeriod();
		this.forecastSeries.fixValidityPeriodGaps();

	}

	public static ValidityPeriod parseValidity(String trendLine) throws TafFormatException
	{
		ValidityPeriod validityPeriod = null;
		Matcher m = VALIDITY_PAT.matcher(trendLine);
		if (m.find())
		{
			String[] times = m.group(1).split("/");
			// Minutes are appended as 00, e.g. 2514 becomes 251400.
			UtcDate start = UtcDate.create_ddHHmm(times[0] + "00");
			UtcDate end = UtcDate.create_ddHHmm(times[1] + "00");
			
			validityPeriod = new ValidityPeriod(start.getTime(), end.getTime());
		}
		else
		{
			// single start time (e.g. FM trend): valid for one hour from then
			m = VALIDITY_FROM_PAT.matcher(trendLine);
			if (m.find())
			{
				String time = m.group(1);
				// A four-digit ddHH time such as 2514 gets minutes 00, giving 251400.
				if (time.length() == 4) time += "00";
				UtcDate from = UtcDate.create_ddHHmm(time);
				validityPeriod = new ValidityPeriod(from.getTime(), from.getTime() + ONE_HOUR_MS);
			}
			else
			{
				throw new TafFormatException("Taf is unparseable [" + trendLine + "]");
			}

		}
		return validityPeriod;
	}

	public static String stripValidity(String trendLine) throws TafFormatException
	{
		String stripped = null;
		Matcher m = VALIDITY_PAT.matcher(trendLine);
		if (m.find())
		{
			// Returns the text after the validity token. Example: TEMPO 2514/2516 4000 BR gives "
			// 4000 BR", which MetarLine then parses.
			stripped = trendLine.substring(m.end(), trendLine.length());
		}
		else
		{
			m = VALIDITY_FROM_PAT.matcher(trendLine);
			if (m.find())
			{
				stripped = trendLine.substring(m.end(), trendLine.length());
			}
			else
			{
				throw new TafFormatException("Taf is unparseable [" + trendLine + "]");
			}
		}
		return stripped;
	}

	private long parseValiditySplit(String trendLine) throws TafFormatException
	{
		long result = 0;
		Matcher m = VALIDITY_PAT.matcher(trendLine);
		if (m.find())
		{
			String validity = m.group(1);
			if (validity.contains("/"))
			{
				String[] times = validity.split("/");
				result = UtcDate.create_ddHHmm(times[0] + "00").getTime();
			}
			else
			{
				result = UtcDate.create_ddHHmm(validity + "00").getTime();
			}
		}
		else
		{
			throw new TafFormatException("Taf is unparseable [" + trendLine + "] " + originalTaf);
		}
		return result;
	}

	public TimeSeries createTimeSeries()
	{
		return this.forecastSeries;
	}

	private Forecast createDeltaForecast(MetarLine metarLine, ValidityPeriod validity, int probability)
	{
		// Passes the series' current last forecast as the base. Which forecast a trend builds on
		// therefore depends on the order in which trends are added.
		Forecast previousForecast = forecastSeries.lastForecast();
		return metarLine.createForecast(previousForecast, validity, probability, this.issueTime, this.dataSource);
	}

	private Forecast createForecast(MetarLine metarLine, ValidityPeriod validity, int probability)
	{
		// Passing null gives a forecast with no base. It is used for the main line and for FM
		// sections.
		return metarLine.createForecast(null, validity, probability, this.issueTime, this.dataSource);
	}

	public List<Weather> getWeather()
	{
		return this.weatherList;
	}

	private void parseMainLine() throws TafFormatException
	{
		Matcher m = TERMINATOR.matcher(originalTaf);
		if (m.find())
		{
			// Drops a trailing '=' even when cleanup found no TAF header.
			originalTaf = originalTaf.substring(0, m.start());
		}
		// Newlines are flattened only to find the first trend. The split offset found in
		// singleLine is then applied to originalTaf.
		String singleLine = originalTaf.replaceAll("\r?\n", " ");
		String mainLine = originalTaf;
		this.tafTrends = "";
		Matcher matcher = TREND_START.matcher(singleLine);
		if (matcher.find())
		{
			// The match starts at the whitespace before the keyword, so +1 leaves the keyword at
			// the start of tafTrends.
			mainLine = originalTaf.substring(0, matcher.start() + 1);
			tafTrends = originalTaf.substring(matcher.start() + 1);
		}
		m = BASIC_TAF.matcher(originalTaf); //$1=amd/cor/rtd, $2=ICAO, $3=issued time, $4=validity
		if (m.lookingAt())
		{
			
			// Removes the header so that mainLine holds only the base weather, e.g. " 27015KT 9999
			// SCT030 ".
			mainLine = mainLine.substring(m.end());
			String amdCorRtd = m.group(1);
			// Both COR and AMD set isCorrection. RTD, or no type word at all, leaves it false.
			this.isCorrection = (amdCorRtd == null) ? false : amdCorRtd.trim().equalsIgnoreCase("COR") || amdCorRtd.trim().equalsIgnoreCase("AMD");
			this.icaoCode = m.group(2);
			validityPeriod = Taf.parseValidity(m.group(4));
			metarLine = new MetarLine(mainLine, tz);
			String issueTimeStr = m.group(3); //issued e.g. "252336Z" 
			if(issueTimeStr == null)
			{
				// Without an issue time, the start of validity is used as the issue time.
				this.issueTime = UtcDate.create(validityPeriod.getValidFrom());
			}
			else
			{
				// Strips the Z, e.g. 251100Z becomes 251100 for create_ddHHmm.
				if(issueTimeStr.endsWith("Z"))issueTimeStr = issueTimeStr.substring(0, issueTimeStr.length() - 1);
				issueTime = UtcDate.create_ddHHmm(issueTimeStr);
			}
			forecastSeries = new TimeSeries(this.dataSource, icaoCode, tz);
			// The base forecast covers the whole validity period with probability 100, and trends
			// are added after it.
			forecastSeries.add(createForecast(metarLine, validityPeriod, 100));
		}
		else
		{
			throw new TafFormatException("Taf is unparseable [" + originalTaf + "]");
		}
	}

	public String getIcaoCode()
	{
		return this.icaoCode;
	}

	public ValidityPeriod getValidityPeriod()
	{
		return validityPeriod;
	}

	public Integer getWindSpeed()
	{
		// Parses the raw wind speed text. Integer.valueOf throws NumberFormatException when that
		// text is not a number.
		return Integer.valueOf(metarLine.windField.getWindSpeed().getValue());
	}

	public String getCloudText()
	{
		return this.metarLine.cloudField.getValue();
	}

	public boolean isCorrection()
	{
		return this.isCorrection;
	}
}
