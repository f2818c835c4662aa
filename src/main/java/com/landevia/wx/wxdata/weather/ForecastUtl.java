/*
 * Holds a static helper that leaves the given forecast list unchanged.
 */
package com.landevia.wx.wxdata.weather;

import java.util.List;

public class ForecastUtl {

   public static void trimLastPartDay(List<Forecast> forecasts) {
      if (forecasts != null && !forecasts.isEmpty()) {
         int i = forecasts.size() - 1;
      }
   }
}
