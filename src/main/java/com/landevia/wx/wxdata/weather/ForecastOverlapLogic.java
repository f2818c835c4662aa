/*
 * Static rules for merging two values of one kind from overlapping forecasts: the newer date, the
 * shorter visibility, the stronger wind, the denser cloud, and a temperature chosen or combined by
 * local day or night. Each helper returns one of its inputs, except aggregate, which can build a
 * new Air. A null or data-less input generally yields the other argument.
 */
package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.Utl;

import java.util.TimeZone;

public class ForecastOverlapLogic {

   /**
    * Ties go to d2, and the result is null only when both dates are null.
    */
   public static UtcDate newest(UtcDate d1, UtcDate d2) {
      if (d1 == null) {
         d1 = d2;
      }
      else if (d2 != null && !d1.after(d2)) {
         d1 = d2; // use d2 if its newer than d1 or simultaneous
      }
      return d1;
   }

   /**
    * The shorter distance wins, e.g. 5000 m against 800 m gives 800 m, and equal distances return
    * v2. A missing distance maps to Double.MIN_VALUE, a tiny positive number, so it ranks as the
    * poorest visibility.
    */
   public static Visibility worst(Visibility v1, Visibility v2) {
      if (v1 == null || !v1.hasData()) {
         return v2;
      }
      else {
         if (v2 != null && v2.hasData()) {
            if (Utl.safeDouble(v1.getDistanceMetres(), Double.MIN_VALUE) < Utl.safeDouble(v2.getDistanceMetres(),
                                                                                          Double.MIN_VALUE)) {
               return v1;
            }
         }
         else {
            return v1;
         }
      }
      return v2;
   }

   /**
    * The higher speed wins and ties return w2; a missing speed maps to a tiny positive value, so
    * it ranks as calm.
    */
   public static Wind worst(Wind w1, Wind w2) {
      if (w1 == null || !w1.hasData()) {
         return w2;
      }
      else {
         if (w2 != null && w2.hasData()) {
            if (Utl.safeDouble(w1.getWindSpeedKt(), Double.MIN_VALUE) > Utl.safeDouble(w2.getWindSpeedKt(),
                                                                                       Double.MIN_VALUE)) {
               return w1;
            }
         }
         else {
            return w1;
         }
      }
      return w2;
   }

   /**
    * The higher coverage wins, ties return c2, and two nulls give null.
    */
   public static Cloud worst(Cloud c1, Cloud c2) {
      if (c1 != null) {
         if (c2 == null) {
            c2 = c1;
         }
         else {
            if (c1.getCoverage() > c2.getCoverage()) {
               c2 = c1;
            }
         }
      }
      return c2;
   }

   /**
    * At night the colder Air is chosen, by day the warmer, and ties go to a2. A missing
    * temperature counts as negative infinity, so it wins at night and loses by day.
    */
   public static Air chooseMaxOrMin(Air a1, Air a2, ValidityPeriod period, TimeZone tz) {

      if (a1 != null) {
         if (a2 == null) {
            return a1;
         }

         if (SunRiseSet.isLocalNightime(period, tz)) {
            if (Utl.safeDouble(a1.getTemperature(Unit.C),Double.NEGATIVE_INFINITY) <
                Utl.safeDouble(a2.getTemperature(Unit.C),Double.NEGATIVE_INFINITY)) {
               return a1;
            }
         }
         else {
            if (Utl.safeDouble(a1.getTemperature(Unit.C),Double.NEGATIVE_INFINITY) >
                Utl.safeDouble(a2.getTemperature(Unit.C),Double.NEGATIVE_INFINITY)) {
               return a1;
            }
         }
      }
      return a2;
   }


   public static Air aggregate(Air air, Air a2, ValidityPeriod period, TimeZone tz) {
      if (air == null || !air.hasData()) {
         return a2;
      }

      if (a2 == null || !a2.hasData()) {
         return air;
      }

      // E.g. at night, with max/min of 15/8 and 12/6, the result is temperature 6, minimum 6,
      // maximum 15.
      Double maxTemperature = Utl.safeMax(air.getMaxTemperatureNative(), a2.getMaxTemperatureNative());
      Double minTemperature = Utl.safeMin(air.getMinTemperatureNative(), a2.getMinTemperatureNative());
      Double temperature = maxTemperature;

      // at night the representative temperature is the minimum, by day the maximum
      if (SunRiseSet.isLocalNightime(period, tz)) {
         temperature = minTemperature;
      }

      return new Air(temperature, null, minTemperature, maxTemperature);
   }
}
