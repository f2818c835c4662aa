/*
 * Parsed GeoNames place response: status fields plus the place array that parsePlaces returns.
 */
package com.landevia.wx.geonames;

public class GeonamesPlaces extends GeonamesStatus {

    GeonamesPlace[] geonames;
}
