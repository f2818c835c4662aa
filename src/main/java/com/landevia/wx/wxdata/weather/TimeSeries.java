/*
 * Keeps the forecasts for one location and time zone, in list order, together with a validity span
 * that covers all of them. Forecasts added through the constructor or add() are stamped with the
 * series' time zone, its priority and, if set, its source; the span widens and the sorted flag is
 * cleared. The align and fix methods change forecast periods in place and treat list order as time
 * order, so sortForecastsByFrom normally runs first.
 */
package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.DateUtils;
import com.landevia.wx.wxdata.util.UtcDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class TimeSeries implements Priority {

   private final String location;
   private final TimeZone tz;
   private DataSource source;
   private List<Forecast> forecasts;

   private boolean sorted;
   /**
    * MAX_VALUE and 0 are the starting points for the min/max updates, so an empty series reports a
    * validity from MAX_VALUE to 0.
    */
   private long validFrom = Long.MAX_VALUE;
   private long validToex = 0;
   /**
    * Given to each forecast on intake and to existing ones through setPriority.
    */
   private int priority = 10;

   public TimeSeries(DataSource source, String location, TimeZone tz) {
      this.location = location;
      this.forecasts = new ArrayList<>(100);
      this.tz = tz;
      this.source = source;
   }

   /**
    * With no source set, housekeeping leaves each forecast's own source in place.
    */
   public TimeSeries(String location, TimeZone tz) {
      this.location = location;
      this.forecasts = new ArrayList<>(100);
      this.tz = tz;
   }

   /**
    * The given list becomes the storage itself, and each element is stamped in place.
    */
   public TimeSeries(String location, DataSource source, List<Forecast> forecasts, TimeZone tz) {
      this(source, location, tz);
      this.forecasts = forecasts;
      for (Forecast f : forecasts) {
         doHousekeeping(f);
      }
   }

   public void add(Forecast f) {
      doHousekeeping(f);
      forecasts.add(f);
   }

   private void doHousekeeping(Forecast f) {
      f.setTimeZone(tz);
      f.setPriority(priority);
      if (source != null) {
         f.setSource(source);
      }

      validFrom = Math.min(f.getValidity().getValidFrom(), validFrom);
      validToex = Math.max(f.getValidity().getValidToex(), validToex);

      sorted = false;
   }

   /**
    * Returns the internal list; forecasts added through it skip housekeeping and leave the sorted
    * flag unchanged.
    */
   public List<Forecast> getForecasts() {
      return this.forecasts;
   }

   public ValidityPeriod getValidity() {
      return ValidityPeriod.create(validFrom, validToex);
   }

   /**
    * Takes the start of the first element and the end of the last, so it matches the data only
    * when the list is sorted.
    */
   public void alignValidityPeriodToForecasts() {
      if (!forecasts.isEmpty()) {
         this.validFrom = forecasts.get(0).getValidity().getValidFrom();
         this.validToex = this.lastForecast().getValidity().getValidToex();
      }
   }

   /**
    * Sets each forecast's end to the next forecast's start, which closes gaps and trims overlaps.
    * E.g. 00–03 then 06–09 makes the first 00–06. The last forecast keeps its end.
    */
   public void fixValidityPeriodGaps() {
      List<Forecast> sanitizedForecasts = new ArrayList<>();
      Forecast thisForecast = null;
      for (Forecast f : forecasts) {
         // fix any gaps between validity periods.
         Forecast previousForecast = thisForecast;
         thisForecast = f;
         if (previousForecast != null) {
            previousForecast.getValidity().setValidToex(thisForecast.getValidity().getValidFrom());
         }
      }

      //remove any forecasts without a positive duration
      for (Forecast f : forecasts) {
         // Forecasts whose end was pulled back to or before their start, such as two sharing a
         // start time, are dropped here.
         if (f.getValidity().getDurationHours() > 0) {
            sanitizedForecasts.add(f);
         }
      }
      forecasts = sanitizedForecasts;
   }

   /**
    * Stretches only the last forecast to the series end; it is a no-op when the list is empty.
    */
   public void alignForecastsToValidityPeriod() {
      if (!forecasts.isEmpty()) {
         this.lastForecast().getValidity().setValidToex(this.validToex);
      }
   }

   public void sortForecastsByFrom() {
      if (!sorted) {
         Collections.sort(forecasts);
         sorted = true;
      }

   }

   public Forecast lastForecast() {
      return forecasts.isEmpty() ? null : forecasts.get(forecasts.size() - 1);
   }

   /**
    * Prints a header with the first forecast's issue time in the series zone, or "<unknown>", then
    * the span, then one getText line per forecast.
    */
   public String toText() {

      StringBuffer sb = new StringBuffer();
      UtcDate issueTime = null;
      if (!forecasts.isEmpty()) {
         issueTime = forecasts.get(0).getIssueTime();
      }

      String issueTimeStr;
      if (issueTime != null) {
         issueTimeStr = issueTime.format("MMM ddHH:mm", tz);
      }
      else {
         issueTimeStr = "<unknown>";
      }

      sb.append("Forecast for " + this.getLocation() + " issued at:" + issueTimeStr + "\n");
      sb.append("Validity " + getValidity() + "\n");

      for (Forecast f : forecasts) {
         sb.append(f.getText());
         sb.append("\n");
      }

      return sb.toString();
   }

   public String getLocation() {
      return this.location;
   }

   public int getPriority() {
      return priority;
   }

   public void setPriority(int priority) {
      this.priority = priority;
      for (Forecast f : forecasts) {
         f.setPriority(priority);
      }
   }

   public static TimeSeries empty() {
      return new TimeSeries(DataSource.EMPTY,"Unknown", DateUtils.TZ_UTC);
   }

   public boolean hasData() {
      return !forecasts.isEmpty();
   }

   /**
    * Read from the first forecast, not from the source field, and EMPTY when there are no
    * forecasts.
    */
   public DataSource getSource() {
      return hasData() ? forecasts.get(0).getDataSource() : DataSource.EMPTY;
   }

   /**
    * Returns matches in list order, and an empty list when nothing overlaps.
    */
   public List<Forecast> getForecastsOverlapping(ValidityPeriod period) {
      List<Forecast> results = new ArrayList<>(2);

      if (hasData()) {
         for (Forecast f : this.forecasts) {
            if (period.overlaps(f.getValidity())) {
               results.add(f);
            }
         }
      }
      return results;
   }

   public TimeZone getTz() {
      return tz;
   }
}
