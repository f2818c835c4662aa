/*
 * Parsed GeoNames countries response: status fields plus the country array that parseCountries
 * returns.
 */
package com.landevia.wx.geonames;

public class GeonamesCountries extends GeonamesStatus {

    GeonamesCountry[] geonames;
}
