/*
 * Collects forecast providers, each with a priority, and offers two ways to use them. A caller can
 * look one up by its type string to get raw text or a single time series. Or it can query every
 * provider in the order added and merge their time series into one TimeSeriesMuxer built for the
 * given time zone. While building the muxer, a provider that throws a RuntimeException or
 * WxDataException is reported and skipped. A failed lookup is reported and yields null, which the
 * public callers turn into "<no data>" or an empty series.
 */
package com.landevia.wx.wxdata;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.weather.TimeSeriesMuxer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MuxerFactory {
	private List<ProviderWrapper> providers;

	private final TimeZone tz;
	
	public MuxerFactory(TimeZone tz) {
		
		providers = new ArrayList<ProviderWrapper>();
		this.tz = tz;
	}
	
	/**
	 * Returns this so calls can be chained. Several providers with the same type may be added, but
	 * findForecastProviderFor only ever returns the first one added.
	 */
	public MuxerFactory addForecastProvider(ForecastProvider fp, int priority) {
		providers.add(new ProviderWrapper(fp, priority));
		return this;
	}

	/**
	 * Passes false, so the provider is never forced to refresh, though it may still fetch if its
	 * own rules require it.
	 */
	public String getSingleForecastText(String type) throws WxDataException {
		ForecastProvider fp = findForecastProviderFor(type);
		String data = null;
		if(fp != null)
			data = fp.getForecastData(false);
		return data==null ? "<no data>" : data;
	}

	public TimeSeries getSingleTimeSeries(String type, boolean allowForceRefresh) throws WxDataException {
		ForecastProvider fp = findForecastProviderFor(type);
		return fp != null ? fp.getTimeSeries(allowForceRefresh) : TimeSeries.empty();
	}

	/**
	 * Linear scan on getType(); the first match wins. With no match or a null type, it reports
	 * through Bug.major and falls through to return fp, which is still null.
	 */
	private ForecastProvider findForecastProviderFor(String type) {
		ForecastProvider fp = null;
		if(type != null) {
			for (ProviderWrapper pw : providers) {
				if(type.equals(pw.forecastProvider.getType())) {
					return pw.forecastProvider;
				}

			}
			// The message lists the providers using ProviderWrapper's inherited toString.
			Bug.major(this, new RuntimeException("forecast provider for type '" + type + "'was not found in list: " + providers));
		} else {
			Bug.major(this, new RuntimeException("parameter type was null"));
		}
		return fp;
	}

	/**
	 * Each series gets its provider's priority before it is added, so the muxer receives the
	 * ranking along with the data.
	 */
	public TimeSeriesMuxer getTimeSeriesMuxer(boolean allowForceRefresh) {
		TimeSeriesMuxer tsm = new TimeSeriesMuxer(tz);
		
		for (ProviderWrapper pw : providers) {
			try {
				TimeSeries ts = pw.forecastProvider.getTimeSeries(allowForceRefresh);
				ts.setPriority(pw.priority);
				tsm.add(ts);
			} catch(RuntimeException e) {
				Bug.major(this, e, "Could not get " + pw.forecastProvider.getType() + " data, skipping.");
			} catch (WxDataException e) {
				Bug.minor(this, e, "Could not get " + pw.forecastProvider.getType() + " data, skipping.");
			}
		}
		
		return tsm;
	}

	private static class ProviderWrapper {
		public final ForecastProvider forecastProvider;
		public final int priority;
		
		public ProviderWrapper(ForecastProvider forecastProvider, int priority) {
			this.forecastProvider = forecastProvider;
			this.priority = priority;
		}
		
	}
}
