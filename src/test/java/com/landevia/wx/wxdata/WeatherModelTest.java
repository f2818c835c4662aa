/*
 * Builds forecasts over one fixed UTC day and checks the rules the screens use on them: period
 * containment, restriction and wrap-around, value conversion, equality, how TimeSeriesMuxer picks
 * between sources, and the icon choice. Every forecast differs only in its hours, weather and
 * wind; the other values are fixed by the helper. Hours are offsets from DAY, so a period can run
 * past 24 into the next day. SunRiseSet is set globally by one test and is not reset.
 */
package com.landevia.wx.wxdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landevia.wx.R;
import com.landevia.wx.common.WxTranslation;
import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.weather.Air;
import com.landevia.wx.wxdata.weather.Cloud;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.weather.TimeSeriesMuxer;
import com.landevia.wx.wxdata.weather.ValidityPeriod;
import com.landevia.wx.wxdata.weather.Visibility;
import com.landevia.wx.wxdata.weather.Weather;
import com.landevia.wx.wxdata.weather.WeatherContainer;
import com.landevia.wx.wxdata.weather.Wind;

import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/** The weather model's rules behind the screens: periods, equality, merging of sources and icons. */
public class WeatherModelTest {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final long HOUR = 3600000L;
    /**
     * Midnight UTC on the test day, computed once at class load; every period is built as DAY plus
     * a number of hours.
     */
    private static final long DAY = UtcDate.create("2026-12-18 00:00:00").getTime();

    private static Forecast forecast(long fromHour, long toHour, WeatherContainer wx, int windKt) {
        return new Forecast(UtcDate.create(DAY), new ValidityPeriod(DAY + fromHour * HOUR, DAY + toHour * HOUR), DataSource.EMPTY,
                wx, new Wind(180, windKt), Cloud.PartlyCloudy, new Visibility(9999), new Air(15.0), 100, UTC, null, null);
    }

    /**
     * The priority is set after the forecasts are added, and the muxer tests vary only this value.
     */
    private static TimeSeries series(DataSource.Type type, int priority, Forecast... forecasts) {
        TimeSeries ts = new TimeSeries(new DataSource((URL) null, type), "NZAA", UTC);
        for (Forecast f : forecasts) {
            ts.add(f);
        }
        ts.setPriority(priority);
        return ts;
    }

    /**
     * Asks for a half-hour window starting at the given hour, for example 3 gives 03:00 to 03:30,
     * and reads the wind of the forecast returned.
     */
    private static int windAt(TimeSeriesMuxer muxer, long fromHour) {
        return muxer.getForecast(new ValidityPeriod(DAY + fromHour * HOUR, DAY + fromHour * HOUR + HOUR / 2)).getWind().getWindSpeedKt();
    }

    @Test
    public void periodsContainRestrictAndWrapPastMidnight() {
        Forecast day = forecast(0, 10, new WeatherContainer(), 10);
        Forecast morning = forecast(2, 4, new WeatherContainer(), 10);
        // 0–10 h contains 2–4 h, but not the other way round.
        assertTrue(day.containsPeriod(morning));
        assertFalse(morning.containsPeriod(day));

        // Restricting 0–10 h to 6–12 h keeps only the overlap, 6–10 h.
        ValidityPeriod later = day.restrictTo(new ValidityPeriod(DAY + 6 * HOUR, DAY + 12 * HOUR)).getValidity();
        assertEquals(new ValidityPeriod(DAY + 6 * HOUR, DAY + 10 * HOUR), later);

        // Runs from 22:00 to 02:00 the next day, so hours of day must wrap: 23 and 1 are inside,
        // 12 is not.
        ValidityPeriod night = new ValidityPeriod(DAY + 22 * HOUR, DAY + 26 * HOUR);
        assertTrue(night.containsTod(23, UTC));
        assertTrue(night.containsTod(1, UTC));
        assertFalse(night.containsTod(12, UTC));
    }

    @Test
    public void valuesConvertAndCompare() {
        // A 10 °C dewpoint is 10 times 9/5 plus 32, that is 50 °F.
        assertEquals(50.0, new Air(20.0, 10.0).getDewpoint(Unit.F), 0.001);
        assertEquals("2km", new Visibility(1900).toText());

        WeatherContainer rainAndFog = new WeatherContainer(new ArrayList<Weather>(Arrays.asList(new Weather(Weather.Type.Rain), new Weather(Weather.Type.Fog))));
        WeatherContainer fogAndRain = new WeatherContainer(new ArrayList<Weather>(Arrays.asList(new Weather(Weather.Type.Fog), new Weather(Weather.Type.Rain))));
        // Weather order must not affect equality or the hash, so rain-and-fog equals fog-and-rain.
        assertEquals(rainAndFog.hashCode(), fogAndRain.hashCode());
        assertEquals(rainAndFog, fogAndRain);

        Forecast f = forecast(0, 6, WeatherContainer.create(new Weather(Weather.Type.Rain)), 10);
        Forecast ranked = f.copy();
        // Priority is left out of equals and hashCode, so a copy ranked 5 higher still equals the
        // original.
        ranked.setPriority(f.getPriority() + 5);
        assertEquals(f, ranked);
        assertEquals(f.hashCode(), ranked.hashCode());

        // The container is returned live, so adding fog changes the forecast itself.
        f.getWeatherContainer().add(new Weather(Weather.Type.Fog));
        assertEquals(2, f.getWeatherContainer().getWeather().size());
        assertTrue(forecast(0, 6, new WeatherContainer(), 10).isWeatherEqualOrBetter(new Weather(Weather.Type.Rain)));
    }

    @Test
    public void mergedSourcesFollowPriorityAndTafForecastsKeepTheirOwnTimes() {
        // With the TAF at 15 and yr.no at 20, the TAF's 10 kt wins; at 30, yr.no's 20 kt wins, so
        // the lower number takes precedence.
        for (int tafPriority : new int[] { 15, 30 }) {
            TimeSeriesMuxer muxer = new TimeSeriesMuxer(UTC);
            muxer.add(series(DataSource.Type.Taf, tafPriority, forecast(0, 6, new WeatherContainer(), 10)));
            muxer.add(series(DataSource.Type.YrNo, 20, forecast(0, 6, new WeatherContainer(), 20)));
            assertEquals(tafPriority < 20 ? 10 : 20, windAt(muxer, 1));
        }

        TimeSeriesMuxer taf = new TimeSeriesMuxer(UTC);
        taf.add(series(DataSource.Type.Taf, 0, forecast(0, 3, new WeatherContainer(), 10), forecast(3, 6, new WeatherContainer(), 30)));
        taf.add(series(DataSource.Type.YrNo, 10, forecast(5, 12, new WeatherContainer(), 20)));
        // The 03:00 window falls in the TAF's second forecast, and its 30 kt is returned rather
        // than the first one's 10 kt.
        assertEquals(30, windAt(taf, 3));
    }

    @Test
    public void mediumThunderAtNightHasTheNightIcon() {
        // Sets SunRiseSet's static state, which stays for later tests; under it 22:00–23:00 is
        // expected to count as night.
        SunRiseSet.initialize(600, 1800);
        Forecast night = forecast(22, 23, WeatherContainer.create(new Weather(Weather.Intensity.Medium, Weather.Type.Thunderstorm)), 10);
        assertEquals(R.drawable.wxicon_thunder_nt, WxTranslation.decideWeatherIcon(night));
    }
}
