/*
 * Holds one place from a GeoNames response, with coordinates, region names, time zone and feature
 * class. parsePlaces can drop places without a time zone id, and the GeonamesApi comparator sorts
 * them on toponymName. toString joins toponymName and adminName1, toTextShort adds countryCode,
 * and toText lists every field for logging. elevation starts at 0.
 */
package com.landevia.wx.geonames;

public class GeonamesPlace {

    public double lng;

    public double lat;

    public String countryCode;

    public String countryName;

    public String adminName1;

    public String adminCode1;

    public String toponymName;

    public String name;

    public GeonamesTimezone timezone;

    /**
     * Feature class, e.g. "P" for populated places or "A" for administrative divisions.
     */
    public String fcl;

    public int elevation = 0;

    @Override
    public String toString() {
        return toponymName + ", " + adminName1;
    }

    public String toText() {
        return "GeonamesPlace [countryName=" + countryName + ", lng=" + lng + ", lat=" + lat +
                ", toponymName=" + toponymName + ", name=" + name + ", adminName1=" + adminName1 +
                ", timezone=" + timezone + ", elevation=" + elevation + ", adminCode1=" +
                adminCode1 + ", fcl=" + fcl + "]";
    }

    public String toTextShort() {
        return toponymName + ", " + adminName1+ ", " + countryCode;
    }
}
