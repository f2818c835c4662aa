/*
 * Maps a Forecast to a drawable id through three shared tables, one keyed by Weather and two by
 * Cloud for day and night, defaulting to the unknown icon. The tables start empty; putWx and putCd
 * are the helpers that fill them.
 */
package com.landevia.wx.common;

import static com.landevia.wx.wxdata.weather.Weather.Intensity.Heavy;
import static com.landevia.wx.wxdata.weather.Weather.Intensity.Light;
import static com.landevia.wx.wxdata.weather.Weather.Intensity.Medium;

import com.landevia.wx.R;
import com.landevia.wx.wxdata.weather.Cloud;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.Weather;
import com.landevia.wx.wxdata.weather.Weather.Type;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WxugTranslation {

	public static Map<Weather, Integer> wxMap = new HashMap<Weather, Integer>();
	public static Map<Cloud, Integer> cdMap = new HashMap<Cloud, Integer>();
	public static Map<Cloud, Integer> cdNightMap = new HashMap<Cloud, Integer>();

	public int weatherIcon(Forecast forecast) {
		int wxicon = R.drawable.wxicon_unknown; 
		if (null != forecast) {
			List<Weather> wxList = forecast.getWeatherContainer().getWeather();
			Cloud cd = forecast.getCloud();
			// Only the first listed weather is looked up, with no night weather table; the cloud
			// tables are used only for a null or empty list, and a miss keeps the unknown icon.
			Integer iconResource = wxList != null && !wxList.isEmpty() ? wxMap.get(wxList.get(0)) : forecast.isDark() ? cdNightMap.get(cd) : cdMap.get(cd);

			if (null != iconResource) wxicon = iconResource;
		}
		return wxicon;
	}

	// ///////////////////////
	// tool methods
	// ///////////////////////
	static Weather[] all(Type type) {
		return new Weather[] { new Weather(Light, type), new Weather(Medium, type), new Weather(Heavy, type) };
	}

	/**
	 * Always writes into the shared wxMap, unlike putCd, which takes its target table.
	 */
	static void putWx(int resource, Weather...weathers) {
		for(Weather wx: weathers) {
			wxMap.put(wx, resource);
		}
	}

	static void putCd(Map<Cloud, Integer> cdMap, int resource, Cloud...clouds) {
		for(Cloud cd: clouds) {
			cdMap.put(cd, resource);
		}
	}

}
