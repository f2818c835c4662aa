/*
 * Decides whether every forecast in a time series that overlaps a period meets a WeatherConcept,
 * and returns that verdict with the worst forecast seen. The public method selects the overlapping
 * forecasts. The private one folds them, merging pairwise through worstByCloudOrWeather and
 * clearing the verdict on any forecast that fails.
 */
package com.landevia.wx.watch;

import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.weather.ValidityPeriod;

import java.util.List;

public class WeatherCriteriaMatcher {
    public WeatherReport isEqualOrBetter(TimeSeries ts, ValidityPeriod p, WeatherConcept wc) {
        List<Forecast> forecasts = ts.getForecastsOverlapping(p);
        return isEqualOrBetter(forecasts, wc);
    }

    private WeatherReport isEqualOrBetter(List<Forecast> forecasts, WeatherConcept wc) {
        // The verdict starts true, so an empty list gives true with a null forecast.
        boolean isEqualOrBetter = true;
        Forecast worstForecast = null;
        for(Forecast currentForecast : forecasts) {
            if (worstForecast == null) worstForecast = currentForecast;
            else worstForecast = worstForecast.worstByCloudOrWeather(currentForecast);

            boolean currentForecastIsEqualOrBetter;
            if (wc.cloud != null) {
                // A cloud concept needs the cloud level to be met and no weather data at all; e.g.
                // for Fine, a clear sky with showers fails.
                if (currentForecast.isCloudEqualOrBetter(wc.cloud) && ! currentForecast.getWeatherContainer().hasData()) currentForecastIsEqualOrBetter = true;
                else currentForecastIsEqualOrBetter = false;
            }
            else currentForecastIsEqualOrBetter = currentForecast.isWeatherEqualOrBetter(wc.weather);

            if (! currentForecastIsEqualOrBetter) isEqualOrBetter = false;
        }
        return new WeatherReport(worstForecast, isEqualOrBetter);
    }

    public static class WeatherReport {
        private WeatherReport(Forecast forecast,
				boolean isEqualOrBetter) {
        	this.forecast = forecast;
        	this.isEqualOrBetter = isEqualOrBetter;
		}
		public Forecast forecast;
        public boolean isEqualOrBetter;
    }
}
