/*
 * Holds one forecast or observation for a validity period, with its weather, wind, cloud,
 * visibility, air, probability, precipitation and sea-level pressure. The factories empty() and
 * observation() and the public constructor build instances, copy() and restrictTo() derive new
 * ones, and getText() and getDescription() render them. The time zone, source, priority and air
 * stay mutable because TimeSeries stamps them onto each forecast it takes in. equals and hashCode
 * cover the period from the base class plus air, cloud, empty, probability, source, time zone,
 * visibility, weather and wind. Static helpers split lists by local night and day through
 * SunRiseSet.
 */
package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.DateUtils;
import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.util.Temporal;
import com.landevia.wx.wxdata.util.TemporalBase;
import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.util.UtcDate;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The validity period used throughout is the inherited field period, set through the base
 * constructor together with the time zone.
 */
public class Forecast extends TemporalBase implements Temporal, Priority {

   /**
    * Returned unchanged by getMSLPressureHPa; it is left null by empty() and by the split path of
    * restrictTo.
    */
   private Double pressureMSL;

   private enum Type {
      Forecast,
      Observation
   }
   private DataSource source = DataSource.EMPTY;

   /**
    * The constructor always sets Forecast; observation() and setTypeToObservation switch it.
    * getText prints the from/to range only for the Forecast type.
    */
   private Type type;

   /**
    * Only empty() sets this to true, after construction, because the constructor resets it to
    * false.
    */
   protected boolean empty;
   /**
    * Defaults to 0 and is usually overwritten by TimeSeries; copy() carries it over.
    */
   private int priority;

   /**
    * A percentage; getText adds "N% chance of" only below 100, and both factories pass 100.
    */
   private final int probability;
   /**
    * Exposed only through getRainfall(Unit.MM).
    */
   private Double precipMM = null;

   private final WeatherContainer weatherContainer;
   private final Wind wind;
   private final Cloud cloud;
   private final Visibility visibility;
   /**
    * empty() passes UtcDate.create(0) here instead of a real issue time.
    */
   private final UtcDate issueTime;


   private Air air;
   private TimeZone tz;

   /**
    * Builds a zero-length period at the current instant, in UTC, with the EMPTY source.
    */
   public static Forecast empty() {
      long t = UtcDate.now().getTime();
      return Forecast.empty(ValidityPeriod.create(t, t), DataSource.EMPTY, DateUtils.TZ_UTC);
   }

   public static Forecast empty(ValidityPeriod p, DataSource source, TimeZone tz) {
      Forecast f = new Forecast(UtcDate.create(0), p, source, new WeatherContainer(), new Wind((Double) null, (Double) null),
                                Cloud.Unknown, new Visibility(null), new Air(null), 100, tz, null, null);
      f.empty = true;
      return f;
   }

   public static Forecast observation(UtcDate issueTime, DataSource source, WeatherContainer weatherCodes, Wind wind,
                                      Cloud cloud, Air air, Visibility visibility, TimeZone tz, Double pressureMSL) {
      // an observation is valid only at the instant it was issued
      ValidityPeriod p = new ValidityPeriod(issueTime.getTime(), issueTime.getTime());
      Forecast f = new Forecast(issueTime, p, source, weatherCodes, wind, cloud, visibility, air, 100, tz, null,
                                pressureMSL);
      // Must run after construction, since the constructor always sets the type to Forecast.
      f.type = Type.Observation;
      return f;
   }

   /**
    * Stores each component reference as given, with no copying or null checks, and marks the
    * result as a non-empty Forecast.
    */
   public Forecast(UtcDate issueTime, ValidityPeriod p, DataSource source, WeatherContainer weatherCodes, Wind wind,
                   Cloud cloud, Visibility visibility, Air air, int probability,
                   TimeZone tz, Double precipMM, Double pressureMSL) {
      super(p, tz);
      this.issueTime = issueTime;

      this.weatherContainer = weatherCodes;
      this.wind = wind;
      this.cloud = cloud;
      this.visibility = visibility;
      this.probability = probability;
      this.air = air;
      this.tz = tz;
      this.empty = false;
      this.source = source;
      this.type = Type.Forecast;

      this.precipMM = precipMM;
      this.pressureMSL = pressureMSL;
   }

   public boolean hasData() {
      return !empty;
   }

   public WeatherContainer getWeatherContainer() {
      return this.weatherContainer;
   }

   public Wind getWind() {
      return this.wind;
   }

   public Cloud getCloud() {
      return this.cloud;
   }

   /**
    * Only the period is duplicated; component objects are shared with this instance. The copy
    * starts with type Forecast and empty false, whatever this instance holds.
    */
   public Forecast copy() {
      Forecast f = new Forecast(issueTime, period.copy(), source,
                                weatherContainer, wind, cloud, visibility, air,
                                probability, tz, precipMM, pressureMSL);
      f.setPriority(priority);

      return f;
   }

   /**
    * Unlike copy(), the given period is used as is, so later changes to it show in the new
    * forecast.
    */
   public Forecast copy(ValidityPeriod newValidityPeriod) {
      Forecast f = new Forecast(issueTime,
                                newValidityPeriod, source, weatherContainer, wind, cloud, visibility, air,
                                probability, tz, precipMM, pressureMSL);
      f.setPriority(priority);

      return f;
   }

   public int getProbability() {
      return this.probability;
   }

   public Visibility getVisibility() {
      return this.visibility;
   }

   public Air getAir() {
      return this.air;
   }

   public String toString() {
      return "[" + this.source + ":" + this.getValidity() + ", wx=" + this.weatherContainer + ", wind=" + this.wind +
             ", cd=" + this.cloud + ", vis=" + this.visibility + ", air=" + this.air + ", prob=" + probability +
             ",p=" + this.priority + ", precipMM=" + this.precipMM + ", MSL=" + this.pressureMSL + "]";
   }

   public int getPriority() {
      return priority;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }


   /**
    * When other contains this period, or does not overlap it, an unchanged copy is returned.
    * Otherwise the result covers period.restrictTo(other), and precipitation, pressure and
    * priority are not carried into it.
    */
   public Forecast restrictTo(ValidityPeriod other) {
      // For example, with this period 00–06, other 00–12 contains it and other 12–18 does not
      // overlap, so both return a copy; other 03–12 reaches the split.
      if (other.contains(period) || !other.overlaps(period)) {
         return copy();
      }

      ValidityPeriod splitPeriod = period.restrictTo(other);

      return new Forecast(issueTime, splitPeriod, source, weatherContainer, wind, cloud, visibility, air,
                          probability, tz, null, null);
   }

   /**
    * Joins the weather description and the cloud description with ", ", leaving out an Unknown
    * cloud; the result is "" when neither applies.
    */
   public String getDescription() {
      StringBuilder sb = new StringBuilder();
      if (weatherContainer.hasData()) {
         sb.append(weatherContainer.getDescription());
      }
      if (this.cloud != Cloud.Unknown) {
         if (sb.length() > 0) {
            sb.append(", ");
         }
         sb.append(this.cloud.getDescription());
      }
      return sb.toString();
   }

   /**
    * Builds a one-line summary in the order: range (forecasts only), source type, issue time,
    * chance, weather, air, cloud, wind in knots, visibility. Times use the current tz, so
    * setTimeZone changes the text.
    */
   public String getText() {
      StringBuffer sb = new StringBuffer();
      if (this.type == Type.Forecast) {
         sb.append(DateUtils.formatddHHmm(this.period.getValidFrom(), tz) + " to " +
                   DateUtils.formatddHHmm(this.period.getValidToex(), tz) + " ");
      }

      if (this.hasData()) {
         sb.append((this.source.getType().name()) + ":");
         if (this.issueTime != null) {
            sb.append(" " + DateUtils.formatddHHmm(this.issueTime, tz));
         }
         if (this.probability < 100) {
            sb.append(" " + probability + "% chance of");
         }
         if (this.weatherContainer != null && this.weatherContainer.hasData()) {
            sb.append(" " + this.weatherContainer.toString() + ",");
         }

         if (this.air != null && this.air.hasData()) {
            sb.append(" " + this.air.toString());
         }

         if (this.cloud != null) {
            sb.append(" " + this.cloud.toString());
         }

         if (this.wind != null && this.wind.hasData()) {
            sb.append(", " + this.wind.toText(Unit.KT));
         }

         if (this.visibility != null && this.visibility.hasData()) {
            sb.append(", " + this.getVisibility().toString() + " vis.");
         }
      }
      else {
         // An empty forecast prints only its range, when it is a Forecast, and then this marker.
         sb.append(" no data.");
      }

      return sb.toString();
   }

   /**
    * Depends on both the period and tz; filterNightForecasts and filterDayForecasts rely on it.
    */
   public boolean isLocalNightime() {
      return SunRiseSet.isLocalNightime(period, tz);
   }

   public boolean isDark() {
      return SunRiseSet.isDark(period, tz);
   }

   /**
    * tz takes part in equals and hashCode, so changing it changes both for an existing instance.
    */
   public void setTimeZone(TimeZone tz) {
      this.tz = tz;
   }

   public DataSource getDataSource() {
      return this.source;
   }

   public void setSource(DataSource source) {
      this.source = source;
   }

   /**
    * Leaves out priority, as equals() does.
    */
   @Override public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + ((this.air == null) ? 0 : this.air.hashCode());
      result = prime * result + ((this.cloud == null) ? 0 : this.cloud.hashCode());
      // Same constants as Boolean.hashCode for true and false.
      result = prime * result + (this.empty ? 1231 : 1237);
      result = prime * result + this.probability;
      result = prime * result + ((this.source == null) ? 0 : this.source.hashCode());
      result = prime * result + ((this.tz == null) ? 0 : this.tz.hashCode());
      result = prime * result + ((this.visibility == null) ? 0 : this.visibility.hashCode());
      result = prime * result + ((this.weatherContainer == null) ? 0 : this.weatherContainer.hashCode());
      result = prime * result + ((this.wind != null) ? this.wind.hashCode() : 0);
      return result;
   }

   @Override public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!super.equals(obj)) {
         return false;
      }
      // Instances of a subclass never equal a plain Forecast.
      if (getClass() != obj.getClass()) {
         return false;
      }
      Forecast other = (Forecast) obj;
      if (this.air == null) {
         if (other.air != null) {
            return false;
         }
      }
      else if (!this.air.equals(other.air)) {
         return false;
      }
      // Cloud values are compared by identity rather than with equals.
      if (this.cloud != other.cloud) {
         return false;
      }
      if (this.empty != other.empty) {
         return false;
      }
      if (this.probability != other.probability) {
         return false;
      }
      if (this.source == null) {
         if (other.source != null) {
            return false;
         }
      }
      else if (!this.source.equals(other.source)) {
         return false;
      }
      if (this.tz == null) {
         if (other.tz != null) {
            return false;
         }
      }
      else if (!this.tz.equals(other.tz)) {
         return false;
      }
      if (this.visibility == null) {
         if (other.visibility != null) {
            return false;
         }
      }
      else if (!this.visibility.equals(other.visibility)) {
         return false;
      }
      if (this.weatherContainer == null) {
         if (other.weatherContainer != null) {
            return false;
         }
      }
      else if (!this.weatherContainer.equals(other.weatherContainer)) {
         return false;
      }
      if (this.wind == null) {
         if (other.wind != null) {
            return false;
         }
      }
      else if (!this.wind.equals(other.wind)) {
         return false;
      }
      return true;
   }

   public void setAir(Air air) {
      this.air = air;
   }


   public String getDayStringAmPm() {
      return SunRiseSet.getPeriodName_Day_AmPm(period, tz);
   }

   public String getNightAmPm() {
      return SunRiseSet.getPeriodName_EveAmPm(period, tz);
   }

   public UtcDate getIssueTime() {
      return this.issueTime;
   }

   public boolean isObservation() {
      return this.type == Type.Observation;
   }

   public boolean isForecast() {
      return this.type == Type.Forecast;
   }

   /**
    * Returns a new list in input order with the same instances; filterDayForecasts keeps the
    * remaining ones.
    */
   public static List<Forecast> filterNightForecasts(List<Forecast> forecasts) {
      List<Forecast> result = new ArrayList<>(forecasts.size());

      for (Forecast f : forecasts) {
         if (f.isLocalNightime()) {
            result.add(f);
         }
      }

      return result;
   }


   public static List<Forecast> filterDayForecasts(List<Forecast> forecasts) {
      List<Forecast> result = new ArrayList<>(forecasts.size());

      for (Forecast f : forecasts) {
         if (!f.isLocalNightime()) {
            result.add(f);
         }
      }

      return result;
   }

   /**
    * Unlike getText, this does not check issueTime for null.
    */
   public String getIssueTimeText() {
      return issueTime.formatDuration() + " ago";
   }

   public TimeZone getTimezone() {
      return tz;
   }

   public boolean isTaf() {
      return DataSource.Type.Taf.equals(source.getType());
   }

   public int getFromDay() {
      return this.period.getFromDay(tz);
   }

   /**
    * A null expected weather always counts as satisfied, and so does a forecast without weather.
    */
   public boolean isWeatherEqualOrBetter(Weather expectedWeather) {
      // Requires a non-null weather container; a null most-significant weather counts as
      // satisfying any expectation.
      Weather thisWeather = this.getWeatherContainer().getMostSignificantWeather();
      boolean result = true;
      if (expectedWeather != null) {
         result = thisWeather == null || thisWeather.isEqualOrBetterThan(expectedWeather);
      }
      return result;
   }

   /**
    * When either the expected cloud or this cloud is null, the check passes.
    */
   public boolean isCloudEqualOrBetter(Cloud expectedCloud) {
      boolean result = true;
      if (expectedCloud != null && this.cloud != null) {
         result = this.cloud.isEqualOrBetterThan(expectedCloud);
      }
      return result;
   }

   /**
    * Weather decides first, and cloud is compared only when neither forecast has significant
    * weather. E.g. this without weather and other with rain returns other. With neither weather
    * nor cloud, this is kept, and a null other also returns this.
    */
   public Forecast worstByCloudOrWeather(Forecast other) {
      Forecast forecast = this;
      if (other != null) {
         boolean thisIsWorst = true;

         Weather otherSignificantWeather = other.weatherContainer.getMostSignificantWeather();
         Weather significantWeather = weatherContainer.getMostSignificantWeather();

         if (significantWeather != null) {
            thisIsWorst = significantWeather.isWorseThan(otherSignificantWeather);
         }
         else if (otherSignificantWeather != null) {
            thisIsWorst = false;
         }
         else if (cloud != null) {
            thisIsWorst = cloud.isWorseThan(other.cloud);
         }
         else if (other.cloud != null) {
            thisIsWorst = false;
         }
         if (!thisIsWorst) {
            forecast = other;
         }
      }
      return forecast;
   }

   /**
    * Any unit other than MM yields null instead of a conversion.
    */
   public Double getRainfall(Unit u) {
      return u.equals(Unit.MM) ? this.precipMM : null;
   }

   public Double getMSLPressureHPa() {
      return this.pressureMSL;
   }

   /**
    * Requires a non-null pressure; intValue truncates, so 1013.8 gives "1013hPa".
    */
   public String getMSLPressureHPaText() {
      return String.valueOf(getMSLPressureHPa().intValue()) + "hPa";
   }

   /**
    * Changes only the type; the period and the other data stay as they are.
    */
   public void setTypeToObservation() {
      type = Type.Observation;
   }
}
