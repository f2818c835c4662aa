/*
 * Holds one country from a GeoNames response; toString returns only countryName, which may be
 * null, and toText lists all three fields.
 */
package com.landevia.wx.geonames;

public class GeonamesCountry extends GeonamesStatus {

    public String countryName;

    public String countryCode;

    public String geonameId;

    @Override
    public String toString() {
        return this.countryName;
    }

    public String toText() {
        return "GeonamesCountry [countryName=" + countryName + ", countryCode=" + countryCode +
                ", geonameId=" + geonameId + "]";
    }

}
