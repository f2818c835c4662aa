/*
 * Holds an optional visibility distance in metres and formats it, with null standing for no
 * reading; equality and hash code depend only on that distance.
 */
package com.landevia.wx.wxdata.weather;

/**
 * Visibility as a distance in metres.
 */

public class Visibility {
    private Integer distanceMetres;

    public Visibility(Integer distanceMetres) {
        super();
        this.distanceMetres = distanceMetres;
    }

    public Integer getDistanceMetres() {
        return distanceMetres;
    }

    @Override
    public String toString() {
	// A missing distance prints as an empty string, never as "nullm".
	return distanceMetres == null ? "" : distanceMetres + "m";
    }

    public String toText() {
	if (distanceMetres == null) {
	    return "";
	} else {
	    float distance = distanceMetres;
	    String unit = "m";
	    // Rounded to whole km, so 1900 gives "2km" and 1400 "1km". Exactly 1000 stays "1000m".
	    if (distanceMetres > 1000) {
		// Dividing by 1000f keeps the fraction, so Math.round gives the nearest km instead of
		// truncating.
		distance = distanceMetres/1000f;
		unit = "km";
	    }
	    return Math.round(distance) + unit;
	}
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((distanceMetres == null) ? 0 : distanceMetres.hashCode());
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
        final Visibility other = (Visibility) obj;
        if (distanceMetres == null) {
            if (other.distanceMetres != null)
                return false;
        } else if (!distanceMetres.equals(other.distanceMetres))
            return false;
        return true;
    }

    /**
     * empty() builds the null-distance form, which is exactly the case reported here as having no
     * data.
     */
    public boolean hasData() {
        return distanceMetres != null; 
    }
    
    public static Visibility empty() {
        return new Visibility(null);
    }
}
