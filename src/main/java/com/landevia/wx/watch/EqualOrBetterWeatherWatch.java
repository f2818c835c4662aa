/*
 * Holds the WeatherConcept and ValidityPeriod of one watch, both set in the constructor;
 * ForecastWatchDialog builds one and passes it to preferences.setWatch.
 */
package com.landevia.wx.watch;

import com.landevia.wx.wxdata.weather.ValidityPeriod;

public class EqualOrBetterWeatherWatch {
    ValidityPeriod period;
    WeatherConcept concept;

    public EqualOrBetterWeatherWatch(WeatherConcept concept, ValidityPeriod period) {
    	this.concept = concept;
        this.period= period;
    }

    public ValidityPeriod getPeriod() {
        return period;
    }

	public WeatherConcept getConcept() {
		return concept;
	}
}
