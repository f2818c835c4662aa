/*
 * Queries a webcam listing service for cameras near a coordinate and returns them as a
 * WebcamResponse. findNearby formats the request URL and passes it to downloadWebcamData.
 * downloadWebcamData builds a URL and hands an Accepter to Utl.downloadUrl. The Accepter parses
 * the received body with parseResponse and keeps the result in its public field. findNearby then
 * records the outcome and, only for an ok response, sorts the cameras by distance from the query
 * point.
 */
package com.landevia.wx.webcams;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.Utl;

import java.net.URL;
import java.util.Locale;

/************************************************************
 * Get webcams near a lat/lon from webcams.travel
 * 
 ************************************************************/
public class WebcamApi {

	/**
	 * Request template filled in order with the developer id, latitude, longitude and an integer
	 * radius in kilometres; per_page caps the list at 50 cameras.
	 */
	static String WEBCAM_DETAILS = "http://api.webcams.travel/rest?method=wct.webcams.list_nearby&devid=%s&lat=%f&lng=%f&radius=%d&unit=km&per_page=50&format=json";
	/**
	 * Same query as WEBCAM_DETAILS without the radius parameter, so it takes only the id, latitude
	 * and longitude.
	 */
	static String WEBCAM_DETAILS_DEFAULT_RADIUS = "http://api.webcams.travel/rest?method=wct.webcams.list_nearby&devid=%s&lat=%f&lng=%f&per_page=50&format=json";
	
	static String devId = "YOUR_WEBCAMS_TRAVEL_DEVID";

	/************************************************************************
	 * Accept responses from input stream. Parse given data into a
	 * WebcamResponse.
	 * 
	 ***********************************************************************/
	static class Accepter implements Utl.DataAccepter {
		/**
		 * Last parsed response, null until accept runs or when parsing failed; it also keeps a
		 * non-ok response, even though accept reports false for it.
		 */
		public WebcamResponse response;

		@Override
		public boolean accept(String data) {
			response = parseResponse(data);
			// True only for a parsed response whose status is ok, so the download helper sees
			// false for null or non-ok bodies.
			return response != null && response.isOk();
		}
	}

	/***************************************************************
	 * Finds the nearest webcams near the given location
	 * 
	 * @param lat
	 *            the wgs84 latitude
	 * @param lon
	 *            the wgs84 longitude
	 * @return the webcams found, sorted by distance when the response is ok
	 **************************************************************/
	public WebcamResponse findNearby(double lat, double lon) throws DownloadException {
		long t = System.currentTimeMillis();
		Utl.track("WebcamApi", "findNearby", "started", 0);
		// Locale.US keeps a decimal point in %f, so 44.37 becomes 44.370000 rather than a comma
		// form such as 44,370000; the 30 fills the %d radius.
		String urlString = String.format(Locale.US, WEBCAM_DETAILS, devId, lat, lon, 30);
		WebcamResponse r = downloadWebcamData(urlString);
		// Null here comes only from a URL that could not be built, because a missing parse result
		// throws in downloadWebcamData instead.
		if (r == null){
			Utl.track("WebcamApi", "findNearby", "error: null response", Utl.elapsedTimeSeconds(t)); 
		} else if (!r.isOk()){
			Utl.track("WebcamApi", "findNearby", "error", Utl.elapsedTimeSeconds(t)); 
		} else {
			Utl.track("WebcamApi", "findNearby", "success", Utl.elapsedTimeSeconds(t));
			r.sortWebcamsByDistance(lat, lon);
		}
		return r;
	}


	/***************************************************************
	 * Downloads webcams data from the given url string and parses it
	 * 
	 * @param urlString
	 * @throws DownloadException
	 **************************************************************/
	private WebcamResponse downloadWebcamData(String urlString) throws DownloadException {
		URL url;
		try {
			if (L.dbg()) {
				L.dbg("Querying webcams.travel with url:" + urlString);
			}
			url = Utl.toURL(urlString);
		} catch (Throwable t) {
			Bug.major(this, t, "Could not create webcams.travel url:" + urlString);
			return null;
		}
		Accepter a = new Accepter();
		Utl.downloadUrl(3, a, url);
		// A null response means nothing was parsed, so the caller gets a DownloadException rather
		// than a null return.
		if (a.response == null) {
			throw new DownloadException("webcam.travel data null:" + urlString);
		}
		return a.response;
	}

	/**
	 * Returns null both when the JSON parser throws and when it yields null, logging the raw data
	 * in each case; the timer prints either way.
	 */
	protected static WebcamResponse parseResponse(String data) {
		PerfTimer t = new PerfTimer("parse WebcamResponse");
		WebcamResponse places = null;
		try {
			places = Utl.fromJson(data, WebcamResponse.class);
			if (places == null){
				Bug.major(WebcamApi.class.getCanonicalName(), "Got null places list from webcam.travel data: " + data);
			}
		} catch (Throwable e) {
			Bug.major(WebcamApi.class.getSimpleName(), e, "Could not parse webcam.travel response: " + data);
		}
		t.printTime();
		return places;
	}
	
	
}
