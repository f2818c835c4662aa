/*
 * Extracts the wind group from a METAR-style report and turns it into a Wind in knots. The
 * constructor runs the WIND pattern once and keeps the first match's direction, speed, gust and
 * unit groups. With no match, all three fields are empty MetarFields and units stays null.
 * createWind then converts speed and gust from the reported unit to knots.
 */
package com.landevia.wx.wxdata.taf;

import com.landevia.wx.wxdata.metar.MetarField;
import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.weather.Wind;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetarWindFields
{
	private final static String DELIM = "(:? |\n|$)";
	/**
	 * The group must follow a space. Example: " 27015G25KT " gives direction 270, speed 15, gust
	 * G25 and unit KT.
	 */
	private final static Pattern WIND = Pattern.compile(" ((\\d{3}|VRB|///)(\\d{2,3}|/{2,3})(G\\d{2,3}|/{2,3})?(MPS|KT|KMH))" + DELIM);
	private MetarField windDir;
	private MetarField windSpeed;
	private MetarField windGust;
	private String units;

	public MetarWindFields(String metar)
	{
		Matcher m = WIND.matcher(metar);
		if (m.find())
		{
			windDir = new MetarField(metar, m, 2, "///");
			windSpeed = new MetarField(metar, m, 3, "//");
			windGust = new MetarField(metar, m, 4, "");
			units = m.group(5);
		} 
		else
		{
			windDir = new MetarField();
			windSpeed = new MetarField();
			windGust = new MetarField();
		}
	}

	public MetarField getWindSpeed()
	{
		return this.windSpeed;
	}

	public MetarField getWindGust()
	{
		return this.windGust;
	}

	public MetarField getWindDir()
	{
		return this.windDir;
	}

	public Wind createWind()
	{
		Integer speed = null;
		Integer gust = null;
		Integer dir = null;
		if (windSpeed.hasAUsefulValue()) speed = Unit.convert(windSpeed.parseInteger(), Unit.valueOf(this.units), Unit.KT);
		if (windGust.hasAUsefulValue())
		{
			// The gust group keeps its leading G, e.g. G25, so the G is dropped before parsing.
			String withoutG = windGust.getValue().substring(1);
			gust = Unit.convert(MetarField.parseInteger(withoutG), Unit.valueOf(this.units), Unit.KT);
		}
		if (windDir.hasAUsefulValue())
		{
			// A variable direction is reported as 0.
			if (windDir.getValue().contains("VRB"))
				dir = 0;
			else
				dir = windDir.parseInteger();
		}
		return new Wind(dir, speed, gust);
	}
}
