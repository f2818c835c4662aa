package com.landevia.wx.wxdata.weather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds a list of Weather. sort() and equals() reorder that list in place.
 */
public class WeatherContainer {

	private List<Weather> weatherList;
	private static WeatherComparator weatherComparator = new WeatherComparator();

	public WeatherContainer() {
		this.weatherList = new LinkedList<>();
	}
	public static WeatherContainer create(Weather wx) {
		// Copied into an ArrayList, so add() works on a container built by create.
		return (wx == null) ? (new WeatherContainer()) : (new WeatherContainer(new ArrayList<>(Arrays.asList(wx))));
	}
	public static WeatherContainer create(Weather... wx) {
		return (wx == null) ? (new WeatherContainer()) : (new WeatherContainer(new ArrayList<>(Arrays.asList(wx))));
	}
	public WeatherContainer(List<Weather> weatherList) {
		if (weatherList == null) {
			this.weatherList = new ArrayList<>(0);
		} else {
			// The caller's list is kept as is. Later changes by the caller show through, and
			// sort() reorders the caller's list.
			this.weatherList = weatherList;
		}
	}
	public WeatherContainer sort() {
		Collections.sort(weatherList, weatherComparator);
		return this;
	}

	/**
	 * If t1 and t2 are present in the Weather list (the list should be sorted), returns
	 * a combined Weather object with type t3 and the more intense intensity
	 * of the two. 
	 * E.g:
	 * weatherList = Arrays.asList( new Weather(Intensity.Medium, Type.Thunderstorm), new Weather(Intensity.Light, Type.Rain));
	 * combineTypesIfPresent(weatherList, Type.Thunderstorm, Type.Rain, Type.ThunderstormRain); // would return: new Weather(Intensity.Medium, Type.ThunderstormRain)
	 */
	private static Weather combineTypesIfPresent(List<Weather> weatherList, Weather.Type t1, Weather.Type t2, Weather.Type t3) {
		Weather wx1 = null;
		Weather wx2 = null;

		// When t1 or t2 appears more than once, the last match wins. After sort() that is the most
		// intense one, which is why the list should be sorted.
		for (Weather w : weatherList) {
			if (w.getType().equals(t1)) {
				wx1 = w;
			} else if (w.getType().equals(t2)) {
				wx2 = w;
			}
		}
		Weather returnWx = null;
		if (wx1 != null && wx2!= null) {
			Weather.Intensity intensity = wx1.getIntensity().moreIntenseThan(wx2.getIntensity()) ? wx1.getIntensity() : wx2.getIntensity();
			returnWx = new Weather(intensity, t3);
		}
		return returnWx;
	}

	public void add(Weather w) {
		weatherList.add(w);
	}

	public List<Weather> getWeather() {
		return this.weatherList;
	}

	public boolean hasData() {
		return !weatherList.isEmpty();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Sorted first, as equals() does, so the same items in another order hash alike.
		result = prime * result + ((weatherList == null) ? 0 : sort().weatherList.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WeatherContainer other = (WeatherContainer) obj;
		if (weatherList == null) {
			if (other.weatherList != null)
				return false;
		} else if (!sort().weatherList.equals(other.sort().weatherList))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return weatherList.toString();
	}

	public static WeatherContainer empty() {
		return new WeatherContainer();
	}

	/**
	 * Only the first combination that matches is used, tried in the order rain, hail, snow. Medium
	 * Thunderstorm plus Light Rain gives Medium ThunderstormRain (rank 30), which beats
	 * Thunderstorm (35) in getWorst.
	 */
	public Weather getMostSignificantWeather() {
		this.sort();
		// combine any specific types and then return the worst weather.
		Weather wxSummary = combineTypesIfPresent(weatherList, Weather.Type.Thunderstorm, Weather.Type.Rain, Weather.Type.ThunderstormRain);
		if (wxSummary == null) {
			wxSummary = combineTypesIfPresent(weatherList, Weather.Type.Thunderstorm, Weather.Type.Hail, Weather.Type.ThunderstormHail);
		}
		if (wxSummary == null) {
			wxSummary = combineTypesIfPresent(weatherList, Weather.Type.Thunderstorm, Weather.Type.Snow, Weather.Type.ThunderstormSnow);
		}
		return getWorst(wxSummary);
	}

	/**
	 * Compile a report of the Weather in a list by consolidating each unique type of Weather
	 * to the greatest intensity
	 */
	public void aggregateToMap(Map<Weather.Type, Weather> aggregateWx) {

		for (Weather newWx : weatherList) {
			Weather oldWx = aggregateWx.get(newWx.getType());
			// When intensities are equal, the entry seen first is kept.
			if (oldWx == null || newWx.getIntensity().moreIntenseThan(oldWx.getIntensity())) {
				aggregateWx.put(newWx.getType(), newWx);
			}
		}
	}

	/**
	 * The argument is the starting candidate. Null entries are skipped. Ties keep the earlier
	 * candidate because isWorseThan is strict. An empty list with a null seed returns null.
	 */
	public Weather getWorst(Weather worst) {
		for (Weather aWx : weatherList) {
			if (aWx != null) {
				if (worst == null || aWx.isWorseThan(worst)) {
					worst = aWx;
				}
			}
		}
		return worst;
	}

	public String getDescription() {
		return getDescriptionWorst();
	}
	private String getDescriptionWorst() {
		Weather worst = getWorst(null);
		return (worst == null) ? "" : worst.getDescription();
	}

	// Lists each weather type once, at its greatest intensity.
	@SuppressWarnings("unused")
	private String getDescriptionAll() {
		StringBuilder sb = new StringBuilder();

		Map<Weather.Type, Weather> aggregateWx = new HashMap<>();
		aggregateToMap(aggregateWx);
		List<Weather> wx = new ArrayList<>(aggregateWx.values());

		Collections.sort(wx, weatherComparator);

		for (int i = 0; i < wx.size(); i++) {
			sb.append(wx.get(i).getDescription());
			if (i < wx.size()-1) {  // append a comma if this is not the last element
				sb.append(", ");
			} else {
				// The last item is followed by a space, not a comma. An empty map gives "".
				sb.append(" ");
			}
		}
		return sb.toString();
	}

	static class WeatherComparator implements Comparator<Weather> {
		@Override
		public int compare(Weather w1, Weather w2) {
			// Orders by enum name alphabetically, not by severity, then by intensity rank from
			// lowest to highest.
			int nameCompare =  w1.getType().name().compareTo(w2.getType().name());
			if (nameCompare == 0) {
				nameCompare = w1.getIntensity().rank - w2.getIntensity().rank;
			}
			return nameCompare;
		}
	}
}
