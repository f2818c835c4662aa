/*
 * Cycles through a list of TimeSets, giving each one a fixed number of calls before moving on, and
 * delegates every query to the current TimeSet. With add(A, 2) then add(B), successive calls use
 * A, A, B, B, and so on. A count of -1 is never reached, so that entry is kept; the last entry is
 * kept once its count is used up. reset() restarts at the first entry.
 */
package com.landevia.wx.wxdata.weather;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class StatefulTimeSet implements TimeSet {

   int timeSetTimes;
   int timeSetWrapperIndex;

   List<TimeSetWrapper> timeSets;

   public StatefulTimeSet() {
      timeSets = new ArrayList<>();
      reset();
   }

   public void reset() {
      timeSetTimes = 0;
      timeSetWrapperIndex = 0;

   }

   /**
    * Throws IndexOutOfBoundsException when nothing has been added, since it always reads the
    * current index.
    */
   private TimeSet nextTimeSet() {
      TimeSetWrapper tsw = timeSets.get(timeSetWrapperIndex);
      if (timeSetTimes == tsw.times) {
         if (timeSetWrapperIndex + 1 < timeSets.size()) {
            timeSetTimes = 0;
            timeSetWrapperIndex++;
            tsw = timeSets.get(timeSetWrapperIndex);
         }
      }
      timeSetTimes++;
      return tsw.timeSet;
   }

   public void add(TimeSet t, int todTimes) {
      timeSets.add(new TimeSetWrapper(t, todTimes));
   }

   public void add(TimeSet t) {
      timeSets.add(new TimeSetWrapper(t, -1));
   }

   @Override
   public int getTimeOfDayAfter(int timeOfDay) {
      return nextTimeSet().getTimeOfDayAfter(timeOfDay);
   }

   @Override
   public long getTimeStampAfter(int timeOfDay, long timestamp, TimeZone tz) {
      return nextTimeSet().getTimeStampAfter(timeOfDay, timestamp, tz);
   }

   static class TimeSetWrapper {

      TimeSet timeSet;
      int times;

      private TimeSetWrapper(TimeSet t, int times) {
         this.timeSet = t;
         this.times = times;
      }
   }
}
