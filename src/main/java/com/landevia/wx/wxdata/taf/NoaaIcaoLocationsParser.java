/*
 * Loads the station list once, in the constructor, from a classpath resource beside this class
 * that holds a sequence of serialized Airport objects. Lookups are then linear scans of that list.
 * getNearbyPlaces returns distance-stamped copies of the stations inside a radius. getPlaceNamed
 * returns the stored instance for an exact ICAO code.
 */
package com.landevia.wx.wxdata.taf;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.Utl;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoaaIcaoLocationsParser
{
	protected ArrayList<Airport> airports = new ArrayList<Airport>();
	public NoaaIcaoLocationsParser()
	{
		loadStations();
	}

	private void loadStations()
	{
		ObjectInputStream input = null;
		PerfTimer timer = new PerfTimer("loadIcaoLocations ObjectInputStream");
		try
		{
			// Reading goes on until EOFException, which marks the normal end. A null object stops
			// reading and is reported. Any other failure is reported through Bug.major, and the
			// airports added before it are kept.
			input = new ObjectInputStream(this.getClass().getResourceAsStream("icao-stations.txt"));
			Airport airport = null;
			try
			{
				do
				{
					airport = (Airport) input.readObject();
					if (airport == null)
					{
						Bug.major(this, "Airport object was null reading from input stream");
						break;
					}
					else airports.add(airport);
				}
				while (airport != null);

			}
			catch (EOFException e)
			{
				//reached the end of the stream (and end of the cached airports file).
			}
			catch (Exception e)
			{
				Bug.major(this, e);
			}
		}
		catch (EOFException e)
		{
		}
		catch (Exception e)
		{
			Bug.major(this, e);
		}
		finally
		{
			// A failure to close is ignored, and the load time is still printed afterwards.
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		timer.printTime();
	}

	public List<Airport> getNearbyPlaces(double lat, double lon, int radiusKm)
	{
		PerfTimer timer = new PerfTimer("Get airports within " + radiusKm + " km of " + lat + " " + lon);
		List<Airport> nearbyPlaces = new ArrayList<Airport>();
		for (Airport airport : airports)
		{ 
			double distance = Utl.greatCircleDistHaversine(lat, lon, airport.getLat(), airport.getLon());
			// The distance must be strictly less than the radius. The copy carries the distance,
			// so the entries in the shared list are not modified.
			if (distance < radiusKm) nearbyPlaces.add(new Airport(airport, distance));
		}

		timer.printTime();
		return nearbyPlaces;
	}
	
	public Airport getPlaceNamed(String icaoCode)
	{
		Airport value = null;
		for(Airport airport : airports)
		{
			// A case-sensitive exact match: returns the first station found, or null when none
			// matches.
			if(airport.getIcaoCode().equals(icaoCode))
			{
				value = airport;
				break;
			}
		}
		return value;
	}
}
