/*
 * Merges several forecast time series for one place into a single prioritised series, and answers
 * forecast and text queries over it. Series handed to add are sorted by priority and flattened
 * lazily on the first forecast or text query, so later series only fill time not already covered.
 * That result is cached and never rebuilt, so series added afterwards do not show up in forecasts.
 * When a Taf series sits beside other series, its forecasts are first cut at the boundaries of the
 * other series and given their air values. Period queries step through a ValidityPeriodSeries and
 * condense the forecasts overlapping each step into one worst-case forecast.
 */
package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.util.UtcDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * The purpose of this class is to combine multiple time series into one view.
 * <p>
 * As an example, we could have forecasts for a location from multiple
 * sources. Rather than handling each series separately, they are combined
 * and worked with as just one.
 */
public class TimeSeriesMuxer {

    /**
     * Shared by every instance; orders anything with a priority by ascending getPriority value, so
     * the smallest number sorts first and wins during flattening.
     */
    static TimeSeriesComparator tsComparator = new TimeSeriesComparator();

    private final List<TimeSeries> timeSeriesList = new ArrayList<TimeSeries>();
    private TimeSeries _singleTimeSeries_;
    private TimeZone tz;
    private ArrayList<TimeSeries> timeSeriesExceptTaf;
    /**
     * Set once the merged series has been built and never cleared, so add after the first query
     * leaves _singleTimeSeries_ unchanged.
     */
    private boolean dataHousekeepingDone;

    public TimeSeriesMuxer(TimeZone tz) {
	this.tz = tz;
    }

    /**
     * Null series and series without data are dropped here, so each entry in timeSeriesList had
     * data when it was added.
     */
    public void add(TimeSeries ts) {
	if (ts != null)
	    if (ts.hasData()) {
		timeSeriesList.add(ts);
	    }
    }

    /**
     * The validity of the combined series: from the earliest validFrom to the
     * latest validToex of all series holding data.
     */
    public ValidityPeriod getValidity() {
	long validFrom = Long.MAX_VALUE; // daft value so that all valid
					 // forecasts overwrite this
	long validToEx = 0;
	for (TimeSeries ts : timeSeriesList) {
	    if (ts.hasData()) {
		ValidityPeriod v = ts.getValidity();
		validFrom = Math.min(v.getValidFrom(), validFrom);
		validToEx = Math.max(v.getValidToex(), validToEx);
	    }
	}
	// With no series, validFrom stays Long.MAX_VALUE and validToEx stays 0; create then returns
	// the empty period from Long.MAX_VALUE to itself, which getValidityPeriodSeries treats as
	// nothing to iterate.
	return ValidityPeriod.create(validFrom, validToEx);
    }

    public String getText() {
	StringBuffer sb = new StringBuffer();
	TimeSeries ts = getSingleTimeSeries();

	for (Forecast f : ts.getForecasts()) {
	    if (f != null && f.hasData()) {

		sb.append(f.getText() + "\n");
	    }
	}
	return sb.toString();
    }

    /**
     * Periods end at the dawn and dusk times of day from SunRiseSet, running from the given
     * timestamp to the end of the combined validity.
     */
    public String getText(long from) {
	return getText(from, SunRiseSet.dawnDuskTimeSet());
    }

    public String getText(long from, TimeSet timeSet) {
	StringBuffer sb = new StringBuffer();

	List<Forecast> forecasts = getForecasts(from, timeSet);
	for (Forecast f : forecasts) {
	    if (f != null && f.hasData()) {
		sb.append(f.getText() + "\n");
	    }
	}
	return sb.toString();
    }

    public List<Forecast> getForecasts() {
	PerfTimer p = new PerfTimer("getForecasts()");
	TimeSeries ts = getSingleTimeSeries();
	p.printTime();
	return ts.getForecasts();
    }

    public List<Forecast> getForecasts(long from, TimeSet timeSet) {
	return getForecasts(from, timeSet, -1);
    }

    public List<Forecast> getForecasts(long from, TimeSet timeSet, int limit) {
	PerfTimer p = new PerfTimer("getForecasts(long,TimeSet,limit)");
	ValidityPeriodSeries vp = getValidityPeriodSeries(from, getValidity()
		.getValidToex(), timeSet);
	List<Forecast> forecasts = new ArrayList<Forecast>();
	int count = 0;
	// A limit of -1 never equals count, which starts at 0 and only grows, so it means no limit.
	// count counts periods stepped through, including ones whose forecast has no data and is not
	// returned, so fewer than limit forecasts can come back.
	while (vp.hasNext() && count != limit) {
	    ValidityPeriod next = vp.next();

	    Forecast forecast = getForecast(next);
	    if (forecast != null && forecast.hasData()) {
		forecasts.add(forecast);
	    }
	    count++;
	}
	p.printTime();
	return forecasts;
    }

    public List<Forecast> getForecasts(ValidityPeriod period, TimeSet timeSet) {
	PerfTimer p = new PerfTimer("getForecasts(ValidityPeriod,TimeSet)");
	ValidityPeriodSeries vp = getValidityPeriodSeries(
		period.getValidFrom(), period.getValidToex(), timeSet);
	List<Forecast> forecasts = new ArrayList<Forecast>();

	while (vp.hasNext()) {
	    ValidityPeriod next = vp.next();

	    Forecast forecast = getForecast(next);
	    if (forecast != null && forecast.hasData()) {
		forecasts.add(forecast);
	    }
	}
	p.printTime();
	return forecasts;
    }

    public Forecast getForecast(final ValidityPeriod period) {

	List<Forecast> forecasts = getForecastsOverlapping(period,
		getSingleTimeSeries());
	// No overlap yields an empty forecast of DataSource.EMPTY covering exactly the requested
	// period, rather than null.
	if (forecasts == null || forecasts.isEmpty()) {
	    return Forecast.empty(period, DataSource.EMPTY, tz);
	} else {
	    return pessimisticForecast(forecasts, period);
	}
    }

    private Forecast pessimisticForecast(List<Forecast> forecasts,
	    final ValidityPeriod period) {
	if (forecasts == null || forecasts.isEmpty())
	    return Forecast.empty(period, DataSource.EMPTY, tz);
	Cloud c = null;
	Air a = null;
	Wind w = null;
	Visibility v = null;
	HashMap<Weather.Type, Weather> aggregateWeather = new HashMap<Weather.Type, Weather>();
	for (Forecast f : forecasts) {
	    // Air values are aggregated over the period.
	    a = ForecastOverlapLogic.aggregate(a, f.getAir(), period, tz);

	    /*
	     * Cloud, wind and visibility take the worst case; all weather
	     * entries are merged into one map by type.
	     */
	    c = ForecastOverlapLogic.worst(c, f.getCloud());
	    w = ForecastOverlapLogic.worst(w, f.getWind());
	    v = ForecastOverlapLogic.worst(v, f.getVisibility());
	    f.getWeatherContainer().aggregateToMap(aggregateWeather);

	}

	WeatherContainer aggregateWeatherContainer = new WeatherContainer(
		new ArrayList<Weather>(aggregateWeather.values()));

	// Issue time and data source come only from the first forecast in the overlapping list; the
	// result carries the requested period, not the span of its inputs.
	Forecast first = forecasts.get(0);
	UtcDate issueTime = first.getIssueTime();
	DataSource source = first.getDataSource();

	return new Forecast(issueTime, period, source,
		aggregateWeatherContainer, w, c, v, a, 100, tz, null, null);

    }

    /**
     * Normalises an empty result to null, so callers test just one case.
     */
    private static List<Forecast> getForecastsOverlapping(ValidityPeriod period,
	    TimeSeries ts) {
	List<Forecast> forecasts = ts.getForecastsOverlapping(period);

	if (forecasts == null || forecasts.isEmpty()) {
	    forecasts = null;
	}
	return forecasts;
    }

    static class TimeSeriesComparator implements Comparator<Priority> {
	@Override
	public int compare(Priority lhs, Priority rhs) {
	    // Negative when lhs has the smaller priority number, so Collections.sort puts lower
	    // numbers first.
	    return lhs.getPriority() - rhs.getPriority();
	}
    }

    private TimeSeries getSingleTimeSeries() {
	if (!dataHousekeepingDone) {

	    if (timeSeriesList == null || timeSeriesList.isEmpty()) {
		this._singleTimeSeries_ = TimeSeries.empty();
	    } else {
		// Sorting in place reorders timeSeriesList itself; its first entry afterwards fixes the
		// location and priority of the flattened series.
		Collections.sort(timeSeriesList, tsComparator);

		TimeSeries tafTs = null;
		timeSeriesExceptTaf = new ArrayList<TimeSeries>(timeSeriesList
			.size());
		for (TimeSeries ts : timeSeriesList) {
		    ts.sortForecastsByFrom();
		    // If several series have the Taf type, the merge below keeps only the last one in
		    // sorted order in tafTs, and none of them joins timeSeriesExceptTaf.
		    if (DataSource.Type.Taf == ts.getSource().getType()) {
			tafTs = ts;
		    } else {
			timeSeriesExceptTaf.add(ts);
		    }
		}
		// With no Taf series, or with nothing but Taf series, everything is flattened directly in
		// priority order.
		if (tafTs == null || timeSeriesExceptTaf.isEmpty()) {
		    _singleTimeSeries_ = getFlatListOfForecasts(timeSeriesList);
		} else {
		    TimeSeries allButTaf = getFlatListOfForecasts(timeSeriesExceptTaf);
		    tafTs = rebuildTafTsWithAir(tafTs, allButTaf);
		    ArrayList<TimeSeries> twoTimeSeries = new ArrayList<TimeSeries>(2);
		    twoTimeSeries.add(tafTs);
		    twoTimeSeries.add(allButTaf);
		    // The rebuilt Taf keeps the Taf priority and the merged rest takes the priority of its
		    // first series, so this sort decides which of the two fills time first.
		    Collections.sort(twoTimeSeries, tsComparator);
		    _singleTimeSeries_ = getFlatListOfForecasts(twoTimeSeries);
		}
		// Flattening appends pieces in priority order rather than time order, so this sort
		// restores time order for later overlap queries.
		_singleTimeSeries_.sortForecastsByFrom();
	    }
	    dataHousekeepingDone = true;
	}
	return _singleTimeSeries_;
    }

	/**
	 * Walks from the start of the first Taf forecast to the end of the last one, cutting a new
	 * piece at each end of the current Taf or air forecast. Each piece is a copy of the Taf
	 * forecast with the overlapping air, or with empty air where none covers it. Example: Taf
	 * 00–06h and air 03–09h give 00–03h with empty air, then 03–06h with the air values, and the
	 * walk stops at 06h.
	 */
	private TimeSeries rebuildTafTsWithAir(TimeSeries tafTs,
			TimeSeries tsWithAir) {
		/*
		 * Rebuilds the TAF series section by section, taking the air
		 * values from the overlapping forecasts of the other series.
		 */

		TimeSeries newTs;
		if (tsWithAir == null || !tsWithAir.hasData() || tafTs == null
				|| !tafTs.hasData()) {
			newTs = tafTs;
		} else {
			newTs = new TimeSeries(tafTs.getLocation(), tafTs.getTz());
			newTs.setPriority(tafTs.getPriority());
			// Take the first of each, always works.
			List<Forecast> tafFxs = tafTs.getForecasts();
			List<Forecast> airFxs = tsWithAir.getForecasts();
			Iterator<Forecast> tafIter = tafFxs.iterator();
			Iterator<Forecast> airIter = airFxs.iterator();
			Forecast tafFx = tafIter.next();
			Forecast airFx = airIter.next();

			int count = 0;
			for (long from = tafFx.getValidity().getValidFrom(); from < tafFxs
					.get(tafFxs.size() - 1).getValidity().getValidToex(); count++) {
				// Each pass should move from forward, but addForecastTo returns from unchanged
				// when it equals to; this counter turns a stalled walk into an exception listing
				// both series instead of an endless loop.
				if (count > 1000) {
					throw new RuntimeException(
							"Endless loop merging Taf Temperatures:"
									+ tafTs.toText() + " " + tsWithAir.toText());
				}

				// Iterators advance only once from reaches the current forecast's end and another
				// forecast exists. The last forecast is kept past its end, which lets the branch
				// for from at or after av's end give empty air once the air series runs out.
				if (from >= tafFx.getValidity().getValidToex()
						&& tafIter.hasNext()) {
					tafFx = tafIter.next();
				}
				final ValidityPeriod tv = tafFx.getValidity();

				if (from >= airFx.getValidity().getValidToex()
						&& airIter.hasNext()) {
					airFx = airIter.next();
				}
				final ValidityPeriod av = airFx.getValidity();

				/*
				 * Cases: before the air forecast starts (no air), after it
				 * ends (no air), or inside it (air up to whichever of the two
				 * forecasts ends first).
				 */

				if (from < av.getValidFrom()) {
					// Gap before the air forecast starts: the Taf piece gets empty air, up to the
					// air start or its own end, whichever comes first.
					from = addForecastTo(newTs, tafFx, from, Math.min(av.getValidFrom(), tv.getValidToex()),
							Air.empty());
				} else if (from >= av.getValidFrom()) {
					// Past the end of the last air forecast, the rest of the Taf forecast gets
					// empty air.
					if (from >= av.getValidToex()) {
						from = addForecastTo(newTs, tafFx, from, tv
								.getValidToex(), Air.empty());
					} else if (tv.containsEndOf(av)) {
						// The air forecast ends inside this Taf forecast, so the piece stops there
						// and the next pass moves on to the following air forecast.
						from = addForecastTo(newTs, tafFx, from, av
								.getValidToex(), airFx.getAir());
					} else {
						from = addForecastTo(newTs, tafFx, from, tv
								.getValidToex(), airFx.getAir());
					}
				}
			}
		}
		return newTs;
	}

    private long addForecastTo(TimeSeries newTs, Forecast tafFx, long from,
	    long to, Air air) {
	// Zero-length pieces are not added and from is returned unchanged. Otherwise the piece is a
	// copy over from to to with its air replaced, and to becomes the new from.
	if (from != to) {
	    Forecast copy = tafFx.copy(new ValidityPeriod(from, to));
	    copy.setAir(air);
	    newTs.add(copy);
	    from = to;
	}
	return from;
    }

    /**
     * Earlier series in the list take precedence: a later forecast with data is added only for the
     * part outside the validity the flat series already has, found by disjointFrom. Example: if
     * 06–12h is covered, a forecast of 03–15h adds only 03–06h, because disjointFrom prefers the
     * part before, and 12–15h is dropped.
     */
    private TimeSeries getFlatListOfForecasts(List<TimeSeries> timeSeriesList) {
	// They must all have the same location and tz.
	TimeSeries timeSeries = new TimeSeries(timeSeriesList.get(0)
		.getLocation(), tz);
	// The flat series ranks as its first, highest priority series.
	timeSeries.setPriority(timeSeriesList.get(0).getPriority());

	final int size = timeSeriesList.size();
	for (int i = 0; i < size; i++) {
	    TimeSeries currentTimeSeries = timeSeriesList.get(i);
	    List<Forecast> forecasts = currentTimeSeries.getForecasts();
	    for (Forecast forecast : forecasts) {
		ValidityPeriod v = timeSeries.getValidity();
		if (forecast.hasData() && !v.contains(forecast.getValidity())) {
		    ValidityPeriod newValidity = forecast.getValidity()
			    .disjointFrom(v);
		    timeSeries.add(forecast.copy(newValidity));
		}
	    }
	}
	return timeSeries;
    }

    private void addAirToTafForecasts(Forecast forecast, TimeSeries timeSeries) {
	if (DataSource.Type.Taf.equals(forecast.getDataSource().getType())) {
	    List<Forecast> supplementForecasts = getForecastsOverlapping(
		    forecast.getValidity(), timeSeries);
	    if (supplementForecasts != null && !supplementForecasts.isEmpty()) {
		Air air = null;
		for (Forecast supplementForecast : supplementForecasts) {
		    air = ForecastOverlapLogic.chooseMaxOrMin(air,
			    supplementForecast.getAir(), forecast.getValidity(), tz);
		}
		forecast.setAir(air);
	    }
	}
    }

    private ValidityPeriodSeries getValidityPeriodSeries(long from, long to,
	    TimeSet timeSet) {
	ValidityPeriodSeries vp;
	// An empty combined validity, or from at or after to, gives a series from 0 to 0 whose hasNext
	// is false, so callers get an empty list.
	if (getValidity().isEmpty() || from >= to) {
	    vp = new ValidityPeriodSeries(timeSet, 0, 0, tz);
	} else {
	    vp = new ValidityPeriodSeries(timeSet, from, to, tz);

	}

	return vp;
    }

}
