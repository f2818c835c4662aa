/*
 * Holds a parsed nearby-webcams reply, mirroring the JSON in the class comment: a status string
 * and a webcams object whose webcam array lists the cameras. WebcamApi fills it from JSON and
 * checks isOk, then calls sortWebcamsByDistance. That method writes distance_Calculated into each
 * camera with coordinates and sorts the array in place by that value. The list screens read the
 * array through getWebCams and show each camera's age from getValidity, which turns last_update
 * seconds into a UtcDate.
 */
package com.landevia.wx.webcams;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.Utl;

import java.util.Arrays;
import java.util.Comparator;

/****************************************************************
 * 
 *{"status":"ok","webcams":{"@attributes":{"radius":"30","count":"9"},"webcam":[{"webcamid":"2076","title":"Stow Maine Camera Netcam","url":"http:\/\/www.webcamsdeck.com\/webcam\/view\/2076","city":"usa","country":"usa","latitude":"44.37","longitude":"-70.95","preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2076\/webcamsdeck_2076_tile.jpg?a=b","daylight_preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2076\/webcamsdeck_2076_tile_day.jpg","source_url":"http:\/\/www.webcamsdeck.com","rating_avg":"0","rating_count":"0","thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/c\/thumbs\/tm_2076.jpg","daylight_thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/v\/thumbs\/tm_2076.jpg","last_update":false},{"webcamid":"2078","title":"Conway New Hampshire Traffic Camera","url":"http:\/\/www.webcamsdeck.com\/webcam\/view\/2078","city":"usa","country":"usa","latitude":"44.05","longitude":"-71.13","preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2078\/webcamsdeck_2078_tile.jpg?a=b","daylight_preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2078\/webcamsdeck_2078_tile_day.jpg","source_url":"http:\/\/www.webcamsdeck.com","rating_avg":"0","rating_count":"0","thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/c\/thumbs\/tm_2078.jpg","daylight_thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/v\/thumbs\/tm_2078.jpg","last_update":false},{"webcamid":"2080","title":"Warren Vermont Traffic Camera","url":"http:\/\/www.webcamsdeck.com\/webcam\/view\/2080","city":"usa","country":"usa","latitude":"44.16","longitude":"-72.74","preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2080\/webcamsdeck_2080_tile.jpg?a=b","daylight_preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2080\/webcamsdeck_2080_tile_day.jpg","source_url":"http:\/\/www.webcamsdeck.com","rating_avg":"0","rating_count":"0","thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/c\/thumbs\/tm_2080.jpg","daylight_thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/v\/thumbs\/tm_2080.jpg","last_update":false},{"webcamid":"2082","title":"Londonderry Vermont Traffic Camera","url":"http:\/\/www.webcamsdeck.com\/webcam\/view\/2082","city":"usa","country":"usa","latitude":"43.17","longitude":"-72.87","preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2082\/webcamsdeck_2082_tile.jpg?a=b","daylight_preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2082\/webcamsdeck_2082_tile_day.jpg","source_url":"http:\/\/www.webcamsdeck.com","rating_avg":"0","rating_count":"0","thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/c\/thumbs\/tm_2082.jpg","daylight_thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/v\/thumbs\/tm_2082.jpg","last_update":false},{"webcamid":"2084","title":"Londonderry Vermont Traffic Camera","url":"http:\/\/www.webcamsdeck.com\/webcam\/view\/2084","city":"usa","country":"usa","latitude":"43.17","longitude":"-72.87","preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2084\/webcamsdeck_2084_tile.jpg?a=b","daylight_preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2084\/webcamsdeck_2084_tile_day.jpg","source_url":"http:\/\/www.webcamsdeck.com","rating_avg":"0","rating_count":"0","thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/c\/thumbs\/tm_2084.jpg","daylight_thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/v\/thumbs\/tm_2084.jpg","last_update":false},{"webcamid":"2086","title":"Rutland Vermont Traffic Camera","url":"http:\/\/www.webcamsdeck.com\/webcam\/view\/2086","city":"usa","country":"usa","latitude":"43.63","longitude":"-72.44","preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2086\/webcamsdeck_2086_tile.jpg?a=b","daylight_preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2086\/webcamsdeck_2086_tile_day.jpg","source_url":"http:\/\/www.webcamsdeck.com","rating_avg":"0","rating_count":"0","thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/c\/thumbs\/tm_2086.jpg","daylight_thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/v\/thumbs\/tm_2086.jpg","last_update":false},{"webcamid":"2088","title":"Barre Vermont Traffic Camera","url":"http:\/\/www.webcamsdeck.com\/webcam\/view\/2088","city":"usa","country":"usa","latitude":"44.19","longitude":"-72.50","preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2088\/webcamsdeck_2088_tile.jpg?a=b","daylight_preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2088\/webcamsdeck_2088_tile_day.jpg","source_url":"http:\/\/www.webcamsdeck.com","rating_avg":"0","rating_count":"0","thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/c\/thumbs\/tm_2088.jpg","daylight_thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/v\/thumbs\/tm_2088.jpg","last_update":false},{"webcamid":"2090","title":"Lebanon New Hampshire Traffic Camera","url":"http:\/\/www.webcamsdeck.com\/webcam\/view\/2090","city":"usa","country":"usa","latitude":"43.66","longitude":"-72.31","preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2090\/webcamsdeck_2090_tile.jpg?a=b","daylight_preview_url":"http:\/\/www.webcamsdeck.com\/webcam\/img\/2090\/webcamsdeck_2090_tile_day.jpg","source_url":"http:\/\/www.webcamsdeck.com","rating_avg":"0","rating_count":"0","thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/c\/thumbs\/tm_2090.jpg","daylight_thumbnail_url":"http:\/\/www.webcamsdeck.com\/xyzwebcams\/img\/v\/thumbs\/tm_2090.jpg","last_update":false}]}}
 * 
 ****************************************************************/
public class WebcamResponse {
	/**
	 * Status text from the reply; isOk accepts "ok" in any letter case and gives false when it is
	 * null.
	 */
	public String status;
	/**
	 * Starts as an empty holder, so a freshly constructed response reports an empty array from
	 * getWebCams.
	 */
	private Webcams webcams = new Webcams();

	public boolean isOk() {
		return "ok".equalsIgnoreCase(status);
	}

	/**
	 * Distances are measured from the given point with Utl.greatCircleDistHaversine, and the sort
	 * reorders the same array that getWebCams returns.
	 */
	public void sortWebcamsByDistance(double lat, double lon) {
		if (webcams != null) {
			// A latitude or longitude string that is not a number makes Double.parseDouble throw
			// NumberFormatException out of this method before any sorting happens.
			for (Webcam w : webcams.webcam) {
				// Webcams without coordinates keep no distance; the comparator leaves them in place.
				if (w.latitude != null && w.longitude != null) w.distance_Calculated = Utl
						.greatCircleDistHaversine(lat, lon, Double.parseDouble(w.latitude), Double.parseDouble(w.longitude));
			}
			// Arrays.sort on objects is stable, so cameras the comparator calls equal keep their
			// relative order; for example, distances 12.5, 3.1 and 40.0 come out as 3.1, 12.5,
			// 40.0.
			Arrays.sort(webcams.webcam, new WebcamDistanceComparator());
		}
	}

	/**
	 * Returns the field itself, so callers see the sorted order and share the array with this
	 * response.
	 */
	public Webcam[] getWebCams() {
		return webcams.webcam;
	}

	static public class Webcams {
		/**
		 * Empty rather than null, so a response without cameras has length 0.
		 */
		public Webcam[] webcam = new Webcam[0];

		@Override
		public String toString() {
			return Utl.toJson(this);
		}

	}

	/**
	 * One camera entry whose field names match the JSON keys; every value is kept as text except
	 * distance_Calculated and rating_count.
	 */
	static public class Webcam {
		public String city;
		public String country;
		public String daylight_thumbnail_url;
		/**
		 * Set only by sortWebcamsByDistance, in whatever unit greatCircleDistHaversine returns; it
		 * stays 0.0 for cameras without coordinates.
		 */
		public double distance_Calculated;
		/**
		 * Read by getValidity as whole seconds and multiplied by 1000 before building the date.
		 */
		public String last_update;
		public String latitude;
		public String longitude;
		public String preview_url;
		public String rating_avg;
		public int rating_count;
		public String source_url;
		public String thumbnail_url;
		public String title;
		public String url;
		public String webcamid;
		//last_update account for datasource failure (time is '0' when failed)
		public UtcDate getValidity() {
			// Time 0 is kept when last_update is null or not a whole number.
			UtcDate validity = UtcDate.create(0);
			if (last_update != null) {
				try {
					Long timestamp = Long.valueOf(last_update);
					// Example: last_update "120" gives 120 × 1000 = 120000 milliseconds.
					validity = UtcDate.create(timestamp * 1000);
				} catch (NumberFormatException e) {
					// Parse errors are logged, not thrown, so callers get the time-0 date instead
					// of an exception.
					Bug.major(this, e, "Error formating webcam last_update field '" + last_update + "'");
				}
			}
			return validity;
		}

		@Override
		public String toString() {
			return Utl.toJson(this);
		}

		@Override
		public int hashCode() {
			// Hash built from the same fields equals compares, so equal webcams hash alike; it
			// includes distance_Calculated, so the hash changes once sortWebcamsByDistance sets
			// that field.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((city == null) ? 0 : city.hashCode());
			result = prime * result + ((country == null) ? 0 : country.hashCode());
			result = prime * result + ((daylight_thumbnail_url == null) ? 0 : daylight_thumbnail_url.hashCode());
			long temp;
			temp = Double.doubleToLongBits(distance_Calculated);
			// Folds the 64 bits of the double into 32 by xoring the high half onto the low half.
			result = prime * result + (int) (temp ^ (temp >>> 32));
			result = prime * result + ((last_update == null) ? 0 : last_update.hashCode());
			result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
			result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
			result = prime * result + ((preview_url == null) ? 0 : preview_url.hashCode());
			result = prime * result + ((rating_avg == null) ? 0 : rating_avg.hashCode());
			result = prime * result + rating_count;
			result = prime * result + ((source_url == null) ? 0 : source_url.hashCode());
			result = prime * result + ((title == null) ? 0 : title.hashCode());
			result = prime * result + ((url == null) ? 0 : url.hashCode());
			result = prime * result + ((webcamid == null) ? 0 : webcamid.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			// Every field must match, with null equal only to null, and getClass keeps a subclass
			// from ever matching.
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Webcam other = (Webcam) obj;
			if (city == null) {
				if (other.city != null)
					return false;
			} else if (!city.equals(other.city))
				return false;
			if (country == null) {
				if (other.country != null)
					return false;
			} else if (!country.equals(other.country))
				return false;
			if (daylight_thumbnail_url == null) {
				if (other.daylight_thumbnail_url != null)
					return false;
			} else if (!daylight_thumbnail_url.equals(other.daylight_thumbnail_url))
				return false;
			// Comparing bits treats NaN as equal to NaN and 0.0 as different from -0.0, matching
			// how hashCode folds the same bits.
			if (Double.doubleToLongBits(distance_Calculated) != Double.doubleToLongBits(other.distance_Calculated))
				return false;
			if (last_update == null) {
				if (other.last_update != null)
					return false;
			} else if (!last_update.equals(other.last_update))
				return false;
			if (latitude == null) {
				if (other.latitude != null)
					return false;
			} else if (!latitude.equals(other.latitude))
				return false;
			if (longitude == null) {
				if (other.longitude != null)
					return false;
			} else if (!longitude.equals(other.longitude))
				return false;
			if (preview_url == null) {
				if (other.preview_url != null)
					return false;
			} else if (!preview_url.equals(other.preview_url))
				return false;
			if (rating_avg == null) {
				if (other.rating_avg != null)
					return false;
			} else if (!rating_avg.equals(other.rating_avg))
				return false;
			if (rating_count != other.rating_count)
				return false;
			if (source_url == null) {
				if (other.source_url != null)
					return false;
			} else if (!source_url.equals(other.source_url))
				return false;
			if (title == null) {
				if (other.title != null)
					return false;
			} else if (!title.equals(other.title))
				return false;
			if (url == null) {
				if (other.url != null)
					return false;
			} else if (!url.equals(other.url))
				return false;
			if (webcamid == null) {
				if (other.webcamid != null)
					return false;
			} else if (!webcamid.equals(other.webcamid))
				return false;
			return true;
		}
	}

	/**
	 * Numeric code with a description, printed as JSON by toString.
	 */
	static public class Error {
		public int code;
		public String description;

		@Override
		public String toString() {
			return Utl.toJson(this);
		}
	}

	/**
	 * Orders by distance_Calculated, so distances must already be computed, as
	 * sortWebcamsByDistance does before it sorts.
	 */
	public static class WebcamDistanceComparator implements Comparator<Webcam> {

		@Override
		public int compare(Webcam w1, Webcam w2) {

			// Instead of a NullPointerException, treat webcams without
			// coordinates as equal and leave them unsorted.
			if (w1 == null || w1.latitude == null || w1.longitude == null || w2 == null || w2.latitude == null
					|| w2.longitude == null) {
				return 0;
			}

			// Ascending, so the nearest camera comes first.
			return Double.compare(w1.distance_Calculated, w2.distance_Calculated);
		}

	}

	@Override
	public String toString() {
		// JSON form of the whole response, which the list screens print in their debug line after
		// a download finishes.
		return Utl.toJson(this);
	}

}
