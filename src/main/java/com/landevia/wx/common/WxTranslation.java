/*
 * Turns a Forecast into a drawable resource id, or a decoded Bitmap, for its weather icon in a
 * regular and an XL size. The static initializer fills eight shared lookup tables once, at class
 * load. Four tables are keyed by Weather (type plus intensity) and four by Cloud, each split into
 * day or night and regular or XL. The decide methods pick the most significant weather when there
 * is one and otherwise the cloud cover, try the night table when the forecast counts as dark, fall
 * back to the day table, and end on the unknown icon. The Bitmap overloads and list helpers wrap
 * those id lookups with BitmapFactory decoding.
 */
package com.landevia.wx.common;

import static com.landevia.wx.wxdata.weather.Weather.Intensity.Heavy;
import static com.landevia.wx.wxdata.weather.Weather.Intensity.Light;
import static com.landevia.wx.wxdata.weather.Weather.Intensity.Medium;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.landevia.wx.R;
import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.weather.Cloud;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.ValidityPeriod;
import com.landevia.wx.wxdata.weather.Weather;
import com.landevia.wx.wxdata.weather.Weather.Type;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WxTranslation {

	/**
	 * Keys are fresh Weather objects built in the initializer, so a HashMap lookup with a
	 * forecast's Weather finds them only when Weather's equals and hashCode treat the same type
	 * and intensity as equal.
	 */
	public static Map<Weather, Integer> wxDayMap = new HashMap<Weather, Integer>();
	public static Map<Weather, Integer> wxDayMapXL = new HashMap<Weather, Integer>();
	/**
	 * The night tables hold fewer types than the day tables (no Snow, Hail, Fog, Mist, Blizzard or
	 * FunnelClouds, for example), so those types always reach the day fallback in the decide
	 * methods.
	 */
	public static Map<Weather, Integer> wxNightMap = new HashMap<Weather, Integer>();
	public static Map<Weather, Integer> wxNightMapXL = new HashMap<Weather, Integer>();
	/**
	 * All four cloud tables hold the same five Cloud values; any other value, or null, finds
	 * nothing, and the decide methods then return the unknown icon.
	 */
	public static Map<Cloud, Integer> cdMap = new HashMap<Cloud, Integer>();
	public static Map<Cloud, Integer> cdMapXL = new HashMap<Cloud, Integer>();
	public static Map<Cloud, Integer> cdNightMap = new HashMap<Cloud, Integer>();
	public static Map<Cloud, Integer> cdNightMapXL = new HashMap<Cloud, Integer>();

	static {
		// Each block registers one condition in up to four tables (day, day XL, night, night XL);
		// a put replaces any earlier entry for the same key.
		putCd(cdMap, R.drawable.wxicon_clear, Cloud.Clear);
		putCd(cdMapXL, R.drawable.xl_wxicon_clear, Cloud.Clear);
		putCd(cdNightMap, R.drawable.wxicon_clear_nt, Cloud.Clear);
		putCd(cdNightMapXL, R.drawable.xl_wxicon_clear_nt, Cloud.Clear);
		
		putCd(cdMap, R.drawable.wxicon_partly_cloudy, Cloud.PartlyCloudy);
		putCd(cdMapXL, R.drawable.xl_wxicon_partly_cloudy, Cloud.PartlyCloudy);
		putCd(cdNightMap, R.drawable.wxicon_partly_cloudy_nt, Cloud.PartlyCloudy);
		putCd(cdNightMapXL, R.drawable.xl_wxicon_partly_cloudy_nt, Cloud.PartlyCloudy);
			
		putCd(cdMap, R.drawable.wxicon_mostly_cloudy, Cloud.MostlyCloudy);
		putCd(cdMapXL, R.drawable.xl_wxicon_mostly_cloudy, Cloud.MostlyCloudy);
		putCd(cdNightMap, R.drawable.wxicon_mostly_cloudy_nt, Cloud.MostlyCloudy);
		putCd(cdNightMapXL, R.drawable.xl_wxicon_mostly_cloudy_nt, Cloud.MostlyCloudy);
		
		putCd(cdMap, R.drawable.wxicon_overcast, Cloud.Overcast);
		putCd(cdMapXL, R.drawable.xl_wxicon_overcast, Cloud.Overcast);
		putCd(cdNightMap, R.drawable.wxicon_overcast_nt, Cloud.Overcast);
		putCd(cdNightMapXL, R.drawable.xl_wxicon_overcast_nt, Cloud.Overcast);
		
		// Low overcast shares the fog icon, and the night tables reuse that day icon rather than a
		// night variant.
		putCd(cdMap, R.drawable.wxicon_fog, Cloud.OvercastLowCloud);
		putCd(cdMapXL, R.drawable.xl_wxicon_fog, Cloud.OvercastLowCloud);
		putCd(cdNightMap, R.drawable.wxicon_fog, Cloud.OvercastLowCloud);
		putCd(cdNightMapXL, R.drawable.xl_wxicon_fog, Cloud.OvercastLowCloud);
		
		// all() registers three keys, so Drizzle of every intensity shows the light rain icon.
		putWx(wxDayMap, R.drawable.wxicon_rain_light, all(Type.Drizzle));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_rain_light, all(Type.Drizzle));
		putWx(wxNightMap, R.drawable.wxicon_rain_light_nt, all(Type.Drizzle));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_rain_light_nt, all(Type.Drizzle));
		
		putWx(wxDayMap, R.drawable.wxicon_rain_light, all(Type.FreezingDrizzle));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_rain_light, all(Type.FreezingDrizzle));
		putWx(wxNightMap, R.drawable.wxicon_rain_light_nt, all(Type.FreezingDrizzle));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_rain_light_nt, all(Type.FreezingDrizzle));
		
		// Rain gets a separate icon per intensity, so a Light, Medium and Heavy forecast each
		// resolve to a different drawable.
		putWx(wxDayMap, R.drawable.wxicon_rain_light, light(Type.Rain));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_rain_light, light(Type.Rain));
		putWx(wxDayMap, R.drawable.wxicon_rain, medium(Type.Rain));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_rain, medium(Type.Rain));
		putWx(wxDayMap, R.drawable.wxicon_rain_heavy, heavy(Type.Rain));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_rain_heavy, heavy(Type.Rain));
		
		putWx(wxNightMap, R.drawable.wxicon_rain_light_nt, light(Type.Rain));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_rain_light_nt, light(Type.Rain));
		putWx(wxNightMap, R.drawable.wxicon_rain_nt, medium(Type.Rain));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_rain_nt, medium(Type.Rain));
		putWx(wxNightMap, R.drawable.wxicon_rain_heavy_nt, heavy(Type.Rain));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_rain_heavy_nt, heavy(Type.Rain));
				
		putWx(wxDayMap, R.drawable.wxicon_sleet, all(Type.FreezingRain));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_sleet, all(Type.FreezingRain));
		putWx(wxNightMap, R.drawable.wxicon_sleet, all(Type.FreezingRain));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_sleet, all(Type.FreezingRain));
		
		putWx(wxDayMap, R.drawable.wxicon_rain_showers, all(Type.RainShowers));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_rain_showers, all(Type.RainShowers));
		putWx(wxNightMap, R.drawable.wxicon_rain_showers_nt, all(Type.RainShowers));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_rain_showers_nt, all(Type.RainShowers));
		
		// Snow is registered only by day; a medium Snow at night misses wxNightMap and falls back
		// to wxDayMap, giving wxicon_snow2.
		putWx(wxDayMap, R.drawable.wxicon_snow2_light, light(Type.Snow));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_snow2_light, light(Type.Snow));
		putWx(wxDayMap, R.drawable.wxicon_snow2, medium(Type.Snow));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_snow2, medium(Type.Snow));
		putWx(wxDayMap, R.drawable.wxicon_snow2_heavy, heavy(Type.Snow));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_snow2_heavy, heavy(Type.Snow));
		
		putWx(wxDayMap, R.drawable.wxicon_snow_showers, all(Type.SnowShowers));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_snow_showers, all(Type.SnowShowers));
		putWx(wxNightMap, R.drawable.wxicon_snow_showers_nt, all(Type.SnowShowers));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_snow_showers_nt, all(Type.SnowShowers));
		
		// Ice crystals show the clear-sky icon, and only the day tables hold them.
		putWx(wxDayMap, R.drawable.wxicon_clear, all(Type.IceCrystals));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_clear, all(Type.IceCrystals));
		
		putWx(wxDayMap, R.drawable.wxicon_hail2_light, light(Type.Hail));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_hail2_light, light(Type.Hail));
		putWx(wxDayMap, R.drawable.wxicon_hail2, medium(Type.Hail));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_hail2, medium(Type.Hail));
		putWx(wxDayMap, R.drawable.wxicon_hail2_heavy, heavy(Type.Hail));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_hail2_heavy, heavy(Type.Hail));
		
		putWx(wxDayMap, R.drawable.wxicon_hail_showers, all(Type.HailShowers));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_hail_showers, all(Type.HailShowers));
		putWx(wxNightMap, R.drawable.wxicon_hail_showers_nt, all(Type.HailShowers));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_hail_showers_nt, all(Type.HailShowers));
		
		putWx(wxDayMap, R.drawable.wxicon_sleet, all(Type.Sleet));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_sleet, all(Type.Sleet));
		putWx(wxNightMap, R.drawable.wxicon_sleet, all(Type.Sleet));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_sleet, all(Type.Sleet));
		
		putWx(wxDayMap, R.drawable.wxicon_sleet, all(Type.SleetShowers));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_sleet, all(Type.SleetShowers));
		putWx(wxNightMap, R.drawable.wxicon_sleet, all(Type.SleetShowers));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_sleet, all(Type.SleetShowers));
		
		putWx(wxDayMap, R.drawable.wxicon_fog, all(Type.Fog));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_fog, all(Type.Fog));

		putWx(wxDayMap, R.drawable.wxicon_fog, all(Type.FreezingFog));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_fog, all(Type.FreezingFog));
		
		putWx(wxDayMap, R.drawable.wxicon_thunder_rain_light, light(Type.ThunderstormRain));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_thunder_rain_light, light(Type.ThunderstormRain));
		putWx(wxDayMap, R.drawable.wxicon_thunder_rain, medium(Type.ThunderstormRain));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_thunder_rain, medium(Type.ThunderstormRain));
		putWx(wxDayMap, R.drawable.wxicon_thunder_rain_heavy, heavy(Type.ThunderstormRain));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_thunder_rain_heavy, heavy(Type.ThunderstormRain));
		
		putWx(wxNightMap, R.drawable.wxicon_thunder_rain_light, light(Type.ThunderstormRain));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_thunder_rain_light, light(Type.ThunderstormRain));
		putWx(wxNightMap, R.drawable.wxicon_thunder_rain, medium(Type.ThunderstormRain));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_thunder_rain, medium(Type.ThunderstormRain));
		putWx(wxNightMap, R.drawable.wxicon_thunder_rain_heavy, heavy(Type.ThunderstormRain));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_thunder_rain_heavy, heavy(Type.ThunderstormRain));
		
		putWx(wxDayMap, R.drawable.wxicon_thunder_snow, all(Type.ThunderstormSnow));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_thunder_snow, all(Type.ThunderstormSnow));
		// At night only the light key is stored; a medium ThunderstormSnow at night misses and
		// falls back to the day table, which maps all three intensities to the same thunder_snow
		// icon, so the result matches.
		putWx(wxNightMap, R.drawable.wxicon_thunder_snow, light(Type.ThunderstormSnow));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_thunder_snow, light(Type.ThunderstormSnow));
		
		putWx(wxDayMap, R.drawable.wxicon_thunder_hail, all(Type.ThunderstormHail));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_thunder_hail, all(Type.ThunderstormHail));
		putWx(wxNightMap, R.drawable.wxicon_thunder_hail, light(Type.ThunderstormHail));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_thunder_hail, light(Type.ThunderstormHail));
		
		putWx(wxDayMap, R.drawable.wxicon_thunder, all(Type.Thunderstorm));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_thunder, all(Type.Thunderstorm));
		putWx(wxNightMap, R.drawable.wxicon_thunder_nt, all(Type.Thunderstorm));
		putWx(wxNightMapXL, R.drawable.xl_wxicon_thunder_nt, all(Type.Thunderstorm));

		putWx(wxDayMap, R.drawable.wxicon_fog, all(Type.Mist));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_fog, all(Type.Mist));
		
		putWx(wxDayMap, R.drawable.wxicon_fog, all(Type.Haze));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_fog, all(Type.Haze));
		
		putWx(wxDayMap, R.drawable.wxicon_snow2_heavy, all(Type.Blizzard));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_snow2_heavy, all(Type.Blizzard));
		
		putWx(wxDayMap, R.drawable.wxicon_fog, all(Type.SandStorm));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_fog, all(Type.SandStorm));

		putWx(wxDayMap, R.drawable.wxicon_overcast, all(Type.Squalls));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_overcast, all(Type.Squalls));

		putWx(wxDayMap, R.drawable.wxicon_funnel_cloud, all(Type.FunnelClouds));
		putWx(wxDayMapXL, R.drawable.xl_wxicon_funnel_cloud, all(Type.FunnelClouds));
		
	}
	
	/**
	 * Darkness here comes straight from forecast.isDark(), while the XL variant goes through
	 * isDark(forecast); a null forecast returns the unknown icon.
	 */
	public static int decideWeatherIcon(Forecast forecast) {
		int wxicon = R.drawable.wxicon_unknown; 
		if (null != forecast) {
			// The weather container is dereferenced without a check, so a forecast must supply
			// one; a null most-significant weather sends the lookup to the cloud tables instead.
			Weather wx = forecast.getWeatherContainer().getMostSignificantWeather();
			Cloud cd = forecast.getCloud();

			// Weather present picks the weather tables, otherwise the cloud tables; within either,
			// darkness picks night over day. Example: no weather, PartlyCloudy, dark gives
			// wxicon_partly_cloudy_nt.
			Integer iconResource = wx == null ? forecast.isDark() ? cdNightMap.get(cd) : cdMap.get(cd) : forecast.isDark() ? wxNightMap.get(wx) : wxDayMap.get(wx);
			// fall back to the day icon when there is no night one
			if (null == iconResource) iconResource = wx == null ? cdMap.get(cd) : wxDayMap.get(wx);
			
			// When both the first lookup and the day fallback miss, the unknown icon set at the
			// start is returned.
			if (null != iconResource) wxicon = iconResource;
		}
		return wxicon;
	}

	/**
	 * Same lookup order as decideWeatherIcon, but against the XL tables and the XL unknown icon.
	 */
	public static int decideWeatherIconXL(Forecast forecast) {
		int wxicon = R.drawable.xl_wxicon_unknown; 
		if (null != forecast) {
			Weather wx = forecast.getWeatherContainer().getMostSignificantWeather();
			Cloud cd = forecast.getCloud();

			// For a recent observation this can disagree with forecast.isDark(), so the XL and
			// regular icons may differ in day or night style for the same forecast.
			boolean dark = isDark(forecast);
			Integer iconResource = wx == null ? dark ? cdNightMapXL.get(cd) : cdMapXL.get(cd) : dark ? wxNightMapXL.get(wx) : wxDayMapXL.get(wx);
			// fall back to the day icon when there is no night one
			if (null == iconResource) iconResource = wx == null ? cdMapXL.get(cd) : wxDayMapXL.get(wx);
			
			if (null != iconResource) wxicon = iconResource;
		}
		return wxicon;
	}

	
	/**
	 * Uses the current sun position only for observations issued within the last two hours;
	 * anything older, and every non-observation, keeps the forecast's own dark flag.
	 */
	private static boolean isDark(Forecast forecast) {
		UtcDate issueTime = forecast.getIssueTime();
		// now serves both as the start of the cutoff and as both ends of the ValidityPeriod passed
		// to SunRiseSet, a zero-length period at the current instant.
		UtcDate now = UtcDate.now();
		// Example: an observation issued 90 minutes ago is after this cutoff and uses the sun
		// position; one issued 3 hours ago is not. Issue times exactly at the cutoff are not after
		// it.
		UtcDate cutoffTime = now.add(Calendar.HOUR, -2);
		// recent observations use the current sun position instead of the forecast's flag
		return forecast.isObservation() && issueTime.after(cutoffTime) ? SunRiseSet.isDark (new ValidityPeriod(now.getTime(), now.getTime()), forecast.getTimezone()) : forecast.isDark();
	}

	/**
	 * Decodes the chosen resource id into a new Bitmap on every call.
	 */
	public static Bitmap decideWeatherIcon(Resources res, Forecast forecast) {
		return BitmapFactory.decodeResource(res, decideWeatherIcon(forecast));
	}

	public static Bitmap decideWeatherIconXL(Resources res, Forecast forecast) {
		return BitmapFactory.decodeResource(res, decideWeatherIconXL(forecast));
	}

	/**
	 * An index at or past the list size, or a null list, yields the decoded unknown icon; i must
	 * not be negative, since the check only compares it against size.
	 */
	public static Bitmap decideWeatherIcon(Resources res, List<Forecast> forecasts, int i) {
		return forecasts != null && forecasts.size() > i ? decideWeatherIcon(res, forecasts.get(i)) :  BitmapFactory.decodeResource(res, R.drawable.wxicon_unknown);
	}
	
	/**
	 * Decodes regular-size icons for the first min(max, size) forecasts in order. Example: five
	 * forecasts and max 3 give three bitmaps; a null list or a max of zero or below gives an empty
	 * list.
	 */
	public static List<Bitmap> decideWeatherIcons(Resources res, List<Forecast> forecasts, int max) {
		List<Bitmap> icons = new ArrayList<Bitmap>();
		if (null != forecasts) {
			int size = Math.min(max, forecasts.size());
			for(int i=0; i< size; i++) {
				icons.add(BitmapFactory.decodeResource(res, decideWeatherIcon(forecasts.get(i))));
			}
		}
		return icons;
	}

	public static List<Bitmap> decideWeatherIcons(Resources res, List<Forecast> forecasts) {
		// With Integer.MAX_VALUE as max, the min picks the list size, so every forecast is
		// decoded.
		return decideWeatherIcons(res, forecasts, Integer.MAX_VALUE);
	}

	
	// ///////////////////////
	// tool methods
	// ///////////////////////
	static Weather[] all(Type type) {
		// One key per intensity, so a type registered through all() matches Light, Medium and
		// Heavy forecasts alike.
		return new Weather[] { new Weather(Light, type), new Weather(Medium, type), new Weather(Heavy, type) };
	}

	static Weather[] light(Type type) {
		return new Weather[] { new Weather(Light, type) };
	}

	static Weather[] medium(Type type) {
		return new Weather[] { new Weather(Medium, type) };
	}

	static Weather[] lightMedium(Type type) {
		// Covers Light and Medium only; a Heavy key for the type stays unregistered.
		return new Weather[] { new Weather(Light, type), new Weather(Medium, type) };
	}

	static Weather[] heavy(Type type) {
		return new Weather[] { new Weather(Heavy, type) };
	}

	/**
	 * Registers every given weather with the same resource; no weathers means no change.
	 */
	static void putWx(Map<Weather, Integer> wxMap, int resource, Weather...weathers) {
		for(Weather wx: weathers) {
			wxMap.put(wx, resource);
		}
	}

	/**
	 * The parameter shadows the cdMap field, so entries go into whichever cloud table the caller
	 * passes.
	 */
	static void putCd(Map<Cloud, Integer> cdMap, int resource, Cloud...clouds) {
		for(Cloud cd: clouds) {
			cdMap.put(cd, resource);
		}
	}

}
