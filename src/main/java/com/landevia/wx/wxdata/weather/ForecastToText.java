/*
 * Sorts the weather container of each forecast in place and returns an empty string.
 */
package com.landevia.wx.wxdata.weather;

import java.util.List;

public class ForecastToText {

   public String text(List<Forecast> forecasts) {

      if (forecasts != null) {
         for (Forecast f : forecasts) {
            WeatherContainer wc = f.getWeatherContainer();
            wc.sort();
            wc.getWeather();
         }
         return "";
      }
      return "";
   }
}
