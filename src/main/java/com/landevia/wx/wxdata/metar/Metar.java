/*
 * Parses one METAR or SPECI report into its parts. cleanup drops text before the first header
 * match and a trailing "=". initParts then reads the header, strips extra data, remarks and trend
 * off the end, and leaves the core fields. The core goes to MetarLine, whose parsed fields the
 * getters expose. The header time, minus its Z, becomes the issue time of the observation
 * Forecast. Any exception during construction is wrapped in a WxDataException that quotes the
 * input.
 */
package com.landevia.wx.wxdata.metar;

import com.landevia.wx.wxdata.taf.MetarWindFields;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.Forecast;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Metar {

	public static final String DELIM = "(:? |\n|$)";

	/**
	 * Groups are: 1 the type, which keeps its trailing space such as "METAR ", 2 COR, 3 a station
	 * code of three to five capitals, and 4 digits followed by Z.
	 */
	private static final String METAR_START = "(METAR |SPECI )?(COR )?([A-Z]{3,5}) ([0-9]+Z)";

	private static final Pattern FIND_METAR_START = Pattern.compile('(' + METAR_START + ')');
	/**
	 * Anchored at the start with leading whitespace allowed; groups 5 and 6 flag NIL and AUTO.
	 */
	private static final Pattern BASIC_METAR = Pattern.compile("^\\s*" + METAR_START + "( NIL)?( AUTO)?");

	/**
	 * Runs from the first " RMK" to the end of that line, because "." does not match line breaks
	 * in this pattern.
	 */
	private static final Pattern REMARKS = Pattern.compile(" RMK.*");
	private static final Pattern TREND = Pattern.compile(" NOSIG|(:?BECMG|TEMPO).+");
	/**
	 * MULTILINE lets ^ match at any line start and DOTALL lets .* cross lines, so a line starting
	 * with 01HR plus a letter, or ENG plus two letters, removes everything from there on.
	 */
	private static final Pattern EXTRA_DATA = Pattern.compile("^(01HR[A-Z]|ENG[A-Za-z]{2}).*$",
			Pattern.MULTILINE | Pattern.DOTALL);
	private static final Pattern TERMINATOR = Pattern.compile("=$");

	/**
	 * The core is the METAR less the cruft: ICAO, Type, trend, remarks,
	 * TAF_remarks...
	 */
	private String metarCore;
	private String type;
	private boolean isCorrection;
	private String validity;
	private String icaoCode;
	private boolean auto = false;
	private boolean nilMetar;

	private String originalMetar;

	private String trendPart;
	private String remarksPart;
	private String extraDataPart;

	/**
	 * Holds the parsed core fields; every field getter below reads from it.
	 */
	private MetarLine mainLine;
	private Forecast trend; // might be null
	private Forecast observation;
	private DataSource dataSource;

	/**
	 * Creates a metar with an issueTime in UTC.
	 */
	public Metar(String metar, TimeZone tz, DataSource dataSource) throws WxDataException {
		// initParts must run before MetarLine is built, because it sets metarCore and validity.
		try {
			this.dataSource = dataSource;
			this.originalMetar = cleanup(metar);
			initParts();

			mainLine = new MetarLine(metarCore, tz);

			// create the observation:
			String issueTimeString = validity;

			// create issue time from metar validity:
			if(issueTimeString.endsWith("Z")) {
				// For example "121350Z" becomes "121350" for create_ddHHmm.
				issueTimeString = issueTimeString.substring(0, issueTimeString.length()-1);
			}
			UtcDate issueTime = UtcDate.create_ddHHmm(issueTimeString);

			observation = mainLine.createObservation(issueTime, dataSource);
		} catch(Exception e) {
			throw new WxDataException("Could not create METAR [" + metar + "]", e);
		}
	}

	public Metar(String metar, TimeZone tz) throws WxDataException {
		this(metar, tz, null);
	}

	/**
	 * find takes the leftmost header match, so any earlier word of three to five capitals followed
	 * by digits and Z would be taken as the start. If nothing matches, the text is kept as is and
	 * initParts then throws.
	 */
	private String cleanup(String rawText) {
		// make sure we're on the start of a Metar:
		Matcher m = FIND_METAR_START.matcher(rawText);
		if(m.find()) {
			rawText = rawText.substring(m.start());
		}

		// trim off the ending = sign
		if(rawText.endsWith("=")) {
			// Only an "=" that is the very last character is removed here; TERMINATOR in initParts
			// also catches one before a final line break.
			rawText = rawText.substring(0, rawText.length()-1);
		}

		return rawText;
	}

	private void initParts() throws MetarFormatException {

		metarCore = originalMetar;

		// fail if the basic header can't be parsed:
		Matcher metarMatcher = BASIC_METAR.matcher(originalMetar);
		if(!metarMatcher.lookingAt()) {
			throw new MetarFormatException("Metar is unparseable [" + originalMetar + "]");
		}

		// The core keeps the space after the header, e.g. " 24010KT 9999", which the
		// space-prefixed patterns such as REMARKS rely on.
		metarCore = originalMetar.substring(metarMatcher.end());

		type = metarMatcher.group(1);
		isCorrection = metarMatcher.group(2) != null;
		icaoCode = metarMatcher.group(3);
		validity = metarMatcher.group(4);
		nilMetar = metarMatcher.group(5) != null;
		auto = metarMatcher.group(6) != null;

		Matcher m = TERMINATOR.matcher(metarCore);

		if(m.find()) {
			metarCore = metarCore.substring(0, m.start());
		}

		// find extra data and slice off the whole rest of the metar:
		Matcher extraDataMatcher = EXTRA_DATA.matcher(metarCore);
		// Extra data, then remarks, then trend are each cut from where they start to the end.
		// Later searches only see what earlier cuts left. For example, " 24010KT 9999 BECMG
		// 20015KT RMK AO2" gives remarks "RMK AO2", trend "BECMG 20015KT" and core " 24010KT 9999
		// ".
		if(extraDataMatcher.find()) {
			extraDataPart = extraDataMatcher.group(0).trim();
			metarCore = metarCore.substring(0, extraDataMatcher.start(0));
		}

		// find remarks and slice off the whole rest of the metar:
		Matcher remarksMatcher = REMARKS.matcher(metarCore);
		if(remarksMatcher.find()) {
			remarksPart = remarksMatcher.group().trim();
			metarCore = metarCore.substring(0, remarksMatcher.start());
		}

		// find trend 
		Matcher trendMatcher = TREND.matcher(metarCore);
		if(trendMatcher.find()) {
			trendPart = trendMatcher.group().trim();
			metarCore = metarCore.substring(0, trendMatcher.start());
		}
	}

	// /////////////////// Getters & Setters ////////////////////////

	public String getOriginalMetar() {
		return originalMetar;
	}

	/**
	 * Gets the type METAR or SPECI, might be null.
	 */
	public String getType() {
		return type;
	}

	public boolean isCorrection() {
		return isCorrection;
	}

	/**
	 * The raw time group with its Z, e.g. "121350Z".
	 */
	public String getValidity() {
		return validity;
	}

	public String getIcaoCode() {
		return icaoCode;
	}

	public boolean isAuto() {
		return auto;
	}

	public boolean isNilMetar() {
		return nilMetar;
	}

	public boolean isCavokMetar() {
		return this.mainLine.cavokMetar;
	}

	public MetarWindFields getWindFields() {
		return this.mainLine.windField;
	}

	public MetarVisibilityMandatoryField getVisibility() {
		return this.mainLine.visibilityField;
	}

	public MetarField getWeather() {
		return this.mainLine.weatherField;
	}

	public MetarCloudMandatoryField getCloud() {
		return this.mainLine.cloudField;
	}

	public MetarTempDewpointFields getTempDewpointFields() {
		return this.mainLine.tempDewpoint;
	}

	public MetarField getQnh() {
		return this.mainLine.qnhField;
	}

	/**
	 * The trimmed trend text, or null if none was found.
	 */
	public String getTrend() {
		return trendPart;
	}

	public String getRemarks() {
		return remarksPart;
	}

	public String getExtraDataPart() {
		return extraDataPart;
	}

	/**
	 * Gets the observation spawned by this Metar.
	 */
	public Forecast getObservation() {
		return observation;
	}
}
