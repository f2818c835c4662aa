/*
 * Holds one fetch's output: dawn/dusk and hourly forecast lists, which start empty rather than
 * null, and an observation that stays null until setObservation is called.
 */
package com.landevia.wx.db;

import com.landevia.wx.wxdata.weather.Forecast;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of fetching all data, meteorological data and configuration data
 */
public class ForecastResult {

    private static final int ONE_HOUR = 60*60*1000;
    public List<Forecast> forecastsDawnDusk = new ArrayList<>(0);
    public List<Forecast> forecastsHourly = new ArrayList<>(0);
	private Forecast observation;
	public Forecast getObservation() {
		return observation;
	}

	public void setObservation(Forecast currentConditions) {
		this.observation = currentConditions;
	}
}
