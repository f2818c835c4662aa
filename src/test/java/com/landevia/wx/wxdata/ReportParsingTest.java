/*
 * Feeds short hand-written METAR, TAF and yr.no inputs to the parsers and asserts what each
 * yields, then checks the UTC date and temperature helpers they rely on. Some tests change
 * process-wide state: the default time zone, the default locale and UtcDate's frozen clock. The
 * fields capture the defaults and restore() puts them back after every test, so each test starts
 * from the same state whatever order JUnit picks.
 */
package com.landevia.wx.wxdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landevia.wx.wxdata.metar.MetarLine;
import com.landevia.wx.wxdata.taf.Taf;
import com.landevia.wx.wxdata.taf.TafRegexes;
import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.weather.Weather;
import com.landevia.wx.wxdata.yrno.YrNoForecastProvider;
import com.landevia.wx.wxdata.yrno.YrNoPlacesParser;

import org.junit.After;
import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/** METAR, TAF and yr.no reports as the app reads them, with the date and unit rules they rest on. */
public class ReportParsingTest {
    /**
     * Passed to every parser, so results do not depend on the zone of the machine running the
     * tests.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * JUnit builds a new instance for each test method, so these hold the defaults from before
     * that test changed anything.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        // Undoes freezeTime; @After methods run even when the test failed, so a frozen clock never
        // leaks into the next test.
        UtcDate.thawTime();
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Collects only the types of the weather group, in the order the container returns them, so
     * tests can ask whether a type is present.
     */
    private static List<Weather.Type> weather(String metar) {
        List<Weather.Type> types = new ArrayList<Weather.Type>();
        for (Weather w : new MetarLine(metar, UTC).weatherField.createWeather().getWeather()) {
            types.add(w.getType());
        }
        return types;
    }

    @Test
    public void metarCloudAndWeatherGroups() {
        // CAVOK must mean no cloud at all, so the lowest base is null rather than some height.
        MetarLine cavok = new MetarLine(" 18010KT CAVOK 15/12 Q1013", UTC);
        assertFalse(cavok.cloudField.hasCloud());
        assertNull(cavok.cloudField.lowestCloudBase());

        // The combined TSSN group must give both snow and thunder, and must not also be read as a
        // sandstorm.
        List<Weather.Type> thunderSnow = weather(" 18010KT 3000 TSSN BKN010 M01/M02 Q1013");
        assertTrue(thunderSnow.contains(Weather.Type.Snow) && thunderSnow.contains(Weather.Type.Thunderstorm));
        assertFalse(thunderSnow.contains(Weather.Type.SandStorm));
        List<Weather.Type> thunderHail = weather(" 18010KT 3000 TSGR BKN010 12/10 Q1013");
        assertTrue(thunderHail.contains(Weather.Type.Hail) && thunderHail.contains(Weather.Type.Thunderstorm));
        assertFalse(thunderHail.contains(Weather.Type.Snow));
    }

    @Test
    public void tafFromTrendWithMinutesStartsAtThem() throws Exception {
        // Freezing the clock on the 18th lets the TAF's day-and-hour groups resolve to that month.
        // FM181530 starts a trend at 15:30 on the 18th, so the loop keeps the forecast starting
        // exactly then; if none matched, trend stays null and the assertion throws.
        UtcDate.freezeTime("2026-12-18 06:00:00");
        TimeSeries taf = new Taf("TAF NZAA 180500Z 1806/1906 18010KT 9999 FEW030 FM181530 24015KT 9999 SCT020", UTC,
                new DataSource((URL) null, DataSource.Type.Taf)).createTimeSeries();
        long from = UtcDate.create("2026-12-18 15:30:00").getTime();
        Forecast trend = null;
        for (Forecast f : taf.getForecasts()) {
            trend = f.getValidity().getValidFrom() == from ? f : trend;
        }
        // 24015KT gives 15 knots, which tells the trend apart from the main line's 10 knots.
        assertEquals(Integer.valueOf(15), trend.getWind().getWindSpeedKt());

        // lookingAt anchors only at the start, so the pattern must accept a bare station line with
        // and without AMD.
        assertTrue(Pattern.compile(TafRegexes.MAINLINE).matcher("TAF NZAA 18010KT 9999 FEW030").lookingAt());
        assertTrue(Pattern.compile(TafRegexes.MAINLINE).matcher("TAF AMD NZAA 18010KT 9999 FEW030").lookingAt());
    }

    @Test
    public void yrNoFeedWithATextForecastKeepsItsTabularForecasts() throws Exception {
        // A text block comes before the tabular block; the parser must still return the single
        // tabular period, and the test expects symbol 9 to map to rain.
        String feed = "<weatherdata><location><name>Auckland</name><timezone id=\"Pacific/Auckland\" utcoffsetMinutes=\"780\"/></location>"
                + "<forecast><text><location name=\"Auckland\"><time from=\"2026-12-18\" to=\"2026-12-19\"><title>Friday</title>"
                + "<body>Rain.</body></time></location></text><tabular>"
                + "<time from=\"2026-12-18T12:00:00\" to=\"2026-12-18T18:00:00\"><symbol number=\"9\"/><precipitation value=\"1.5\"/>"
                + "<windDirection deg=\"180\"/><windSpeed mps=\"5\"/><temperature unit=\"celsius\" value=\"19\"/></time>"
                + "</tabular></forecast></weatherdata>";
        TimeSeries ts = new YrNoForecastProvider(UTC, null).parse(feed);
        assertEquals(1, ts.getForecasts().size());
        assertEquals(Weather.Type.Rain, ts.getForecasts().get(0).getWeatherContainer().getMostSignificantWeather().getType());
    }

    @Test
    public void yrNoPlacesLoadWhateverTheDeviceLanguage() {
        // Even under a German default locale, loading must find exactly one place within 10 of
        // central Auckland.
        Locale.setDefault(Locale.GERMANY);
        YrNoPlacesParser places = new YrNoPlacesParser();
        places.loadPlaceFile();
        assertEquals(1, places.getNearbyPlaces(-36.85, 174.76, 10).size());
    }

    @Test
    public void utcDatesIgnoreTheDeviceZoneAndMonthEnds() {
        // London's clocks go forward that night, but adding one day must still land on 12:00 UTC
        // exactly 24 hours later.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        assertEquals(UtcDate.create("2026-03-29 12:00:00"), UtcDate.create("2026-03-28 12:00:00").add(Calendar.DATE, 1));
        // 30th at 24:00 seen early in February is the last midnight of January.
        assertEquals(UtcDate.create("2026-01-31 00:00:00"), UtcDate.create_ddHHmm("302400", UtcDate.create("2026-02-02 12:00:00")));
    }

    @Test
    public void temperatureTextIsConvertedToItsUnit() {
        // 20 °C times 9/5 plus 32 gives 68, printed with a degree sign and F.
        assertEquals("68\u00B0F", Utl.toTextTemp(20.0, Unit.F));
    }
}
