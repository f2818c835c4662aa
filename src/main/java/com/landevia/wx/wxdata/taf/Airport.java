/*
 * Holds one weather reporting station: its ICAO code, name, coordinates, a distance set by the
 * caller, and METAR and TAF availability flags. Only the code, name, latitude and longitude go
 * through Externalizable serialization. An airport read back therefore has no short name, zero
 * distance and both flags true. The copy constructor carries the same four values plus a new
 * distance, which lets distance searches return fresh copies. sanitizeValues camel-cases the name
 * and builds a shorter display name for getShortName by stripping common words while the text is
 * longer than 27 characters.
 */
package com.landevia.wx.wxdata.taf;

import com.landevia.wx.wxdata.util.Utl;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Airport implements Externalizable
{
	static final long serialVersionUID = 1111L;
	private boolean metarAvailable = true;
	private boolean tafAvailable = true;
	private String icaoCode;
	private String name;
	private double lat;
	private double lon;
	private String shortName;
	private double distanceKm;

	public Airport()
	{
	}

	/**
	 * Copies only the code, name and coordinates. shortName stays null until sanitizeValues runs,
	 * and the availability flags go back to their initial true.
	 */
	public Airport(Airport airport, double distance)
	{
		this.icaoCode = airport.icaoCode;
		this.name = airport.name;
		this.lat = airport.lat;
		this.lon = airport.lon;
		this.distanceKm = distance;
	}

	public Airport(String icaoCode, String name, double lat, double lon)
	{
		this.icaoCode = icaoCode;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
	}

	public String getIcaoCode()
	{
		return icaoCode;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLon()
	{
		return lon;
	}

	public String getName()
	{
		// Strips double quotes from the stored field itself, so the first call permanently changes
		// the name, e.g. "Heathrow" with quotes becomes Heathrow.
		if (name != null) name = name.replace("\"", "");
		return name;
	}

	public long getDistanceKmInt()
	{
		// Rounds half up, e.g. 12.5 km gives 13 and 12.49 km gives 12.
		return Math.round(distanceKm);
	}

	public double getDistanceKm()
	{
		return distanceKm;
	}

	public void setDistanceKm(double distanceKm)
	{
		this.distanceKm = distanceKm;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Reads in the same order writeExternal writes. Changing either order, or adding a field,
		// needs both methods changed together and no longer matches streams already written.
		this.icaoCode = in.readUTF();
		this.name = in.readUTF();
		this.lat = in.readDouble();
		this.lon = in.readDouble();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeUTF(this.icaoCode);
		out.writeUTF(this.name);
		out.writeDouble(this.lat);
		out.writeDouble(this.lon);
	}

	public String toTabDelimited()
	{
		return this.icaoCode + "\t" + this.name + "\t" + this.lat + "\t" + this.lon;
	}

	public static long getSerialversionuid() { return serialVersionUID; }

	public boolean isMetarAvailable() { return metarAvailable; }

	public boolean isTafAvailable() { return tafAvailable; }

	public void setMetarAvailable(boolean metarAvailable) { this.metarAvailable = metarAvailable; }

	public void setTafAvailable(boolean tafAvailable) { this.tafAvailable = tafAvailable; }
	public Airport sanitizeValues()
	{
		// The name is camel-cased first. If that yields null, shortName is left as it was and the
		// airport is returned unchanged.
		name = Utl.toCamelCase(name);
		if (name == null) return this;

		shortName = name;
		// Each block of removals runs only while the short name is still longer than 27
		// characters, so short names go straight to the final trim. Example: Dallas Fort Worth
		// International Airport (39 characters) becomes Dallas Fort Worth Int Airport (29) here.
		// The third block then removes Int and Airport, giving Dallas Fort Worth.
		if (shortName.length() > 27)
		{
			shortName = shortName.replace(" Meteorological", "");
			shortName = shortName.replace(" Aeronautical", "");
			shortName = shortName.replace(" Presentation", "");
			shortName = shortName.replace(" System", "");
			shortName = shortName.replace(" Automatic", "");
			shortName = shortName.replace(" Automated", "");
			shortName = shortName.replace(" Reporting", "");
			shortName = shortName.replace(" Weather", "");
			shortName = shortName.replace(" National", "");
			shortName = shortName.replace(" Guard", "");
			shortName = shortName.replace(" Naval", "");
			shortName = shortName.replace("Air ", "");
			shortName = shortName.replace(" Force", "");
			shortName = shortName.replace(" Aviation", "");
			shortName = shortName.replace(" Supplementary", "");
			// Each of the two calls drops the text up to and including the first slash, so A/B/C
			// becomes B/C and then C.
			shortName = shortName.replaceFirst("[^/]+/", "");
			shortName = shortName.replaceFirst("[^/]+/", "");
			shortName = shortName.replace(" Remote Environment Data Acquisition Concept", "");
			shortName = shortName.replace(" United States Operated Base In Foreign Country", "");
			shortName = shortName.replace("/app/nof/civil Airlines", "");
			shortName = shortName.replace(" Navigation", "");
			shortName = shortName.replace(" Service", "");
			shortName = shortName.replace("  Forecast", "");
			shortName = shortName.replace(" Office", "");
			shortName = shortName.replace(" Auxiliary", "");
			shortName = shortName.replace(" Fronteraaeropuerto", "");
			shortName = shortName.replace("-aeroport", "");
			shortName = shortName.replace("- The North Of Moldova", "");
			shortName = shortName.replace(" Cano Base", "");
			shortName = shortName.replace(" Airways Facilities Sector", "");
			shortName = shortName.replace(" Distant Early Warning", "");
			shortName = shortName.replace(" Japanese Ground Self Defense", "");
			shortName = shortName.replace(" United States ", "");
			shortName = shortName.replace(" Station", "");
			shortName = shortName.replace("International", "Int");
		}
		if (shortName.length() > 27)
		{
			shortName = shortName.replace(" Base", "");
			shortName = shortName.replace("Island", "Is.");
		}
		if (shortName.length() > 27)
		{
			shortName = shortName.replace(" Aeropuertola", "");
			shortName = shortName.replace(" Aerop", "");
			shortName = shortName.replace("Flugplatz", "");
			shortName = shortName.replace(" Aerodrome", "");
			shortName = shortName.replace(" Intl.", "");
			shortName = shortName.replace(" Int", "");
			shortName = shortName.replace(" Airfield", "");
			shortName = shortName.replace(" Army", "");
			shortName = shortName.replace(" U. S.", "");
			shortName = shortName.replace(" Light", "");
			shortName = shortName.replace(" Field", "");
			shortName = shortName.replace(" Airport", "");
			shortName = shortName.replace("Island", "Is.");
			// Cuts everything from the first comma onward, e.g. Springfield, Illinois becomes
			// Springfield.
			shortName = shortName.replaceFirst(",.*", "");
		}

		// Removals can leave spaces at the ends, so the text is trimmed before being camel-cased
		// again.
		shortName = shortName.trim();
		shortName = Utl.toCamelCase(shortName);

		return this;
	}

	public String getShortName()
	{
		return shortName;
	}

	@Override
	public String toString()
	{
		return "Airport [icaoCode=" + icaoCode + ", lat=" + lat + ", lon=" + lon + ", name=" + name + ", shortName=" + shortName + ", distanceKm="
				+ distanceKm + ", metarAvailable=" + metarAvailable + ", tafAvailable=" + tafAvailable + "]";
	}

}
