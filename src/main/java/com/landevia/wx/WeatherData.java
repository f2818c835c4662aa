/*
 * Holder for forecasts and an observation; GraphActivity reads only forecasts.
 */
package com.landevia.wx;

import com.landevia.wx.wxdata.weather.Forecast;

import java.util.List;

public class WeatherData{
	public List<Forecast> forecasts;
	public Forecast observation;
}
