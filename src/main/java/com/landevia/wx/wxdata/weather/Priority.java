/*
 * Exposes an integer priority, implemented by Forecast and TimeSeries.
 */
package com.landevia.wx.wxdata.weather;

public interface Priority {

   public int getPriority();

}
