/*
 * Records where weather data came from as a Type, which carries a display name and a maximum age
 * in hours, plus an attribution URL. EMPTY is a single shared instance built from a placeholder
 * URL and Type.Unknown, and it is what empty() returns; if toURL threw, EMPTY would stay null.
 * equals and hashCode compare both the URL and the type.
 */
package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.Utl;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Representation of the source from which data was retrieved.
 *
 */
public class DataSource
{
    public static DataSource EMPTY;
    static
    {
        try
        {
            EMPTY = new DataSource(Utl.toURL("http://empty/"), Type.Unknown);
        }
        catch (MalformedURLException e)
        {
            //do nothing
        }
    }

    private DataSource.Type type;
    private URL attributionUrl;

    /**
     * Throws NullPointerException when the instance was built with a null type.
     */
    public String getDisplayName()
    {
        return type.displayName;
    }

    /**
     * Constructor with an attribution URL and a {@link DataSource.Type}
     * @param attributionUrl
     * @param source
     */
    public DataSource(URL attributionUrl, DataSource.Type source)
    {
        this.type = source;
        this.attributionUrl = attributionUrl;
    }

    public Type getType()
    {
        return type;
    }

    public boolean isAttributionRequired()
    {
        // Only yr needs attribution
        return DataSource.Type.YrNo == type;
    }

    public URL getAttributionUrl()
    {
        return attributionUrl;
    }

    public static enum Type
    {
        Taf ("Aviation Forecaster", 8),
        YrNo("yr.no", 15),
        Unknown("unknown", 12),
        Metar("Weather Station", 2)
        ;
    	
    	private final String displayName;
    	/**
    	 * Set once per constant and read through getMaxAgeHours.
    	 */
    	private int maxAgeHours;
    	
    	Type(String displayName, int maxAgeHours)
    	{
    		this.displayName = displayName;
    		this.maxAgeHours = maxAgeHours;
    	}

        /**
         * Returns the constant name such as "YrNo", not the display name "yr.no".
         */
        public String type()
        {
            return this.name();
        }
        
        public int getMaxAgeHours()
        {
            return maxAgeHours;
        }
    }

    public static DataSource empty()
    {
        return EMPTY;
    }


    @Override
    public String toString()
    {
        return "DataSource [" + type + ", " + attributionUrl + "]";
    }

    /**
     * URL.hashCode and URL.equals may resolve the host name, so these methods can block on a DNS
     * lookup.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((attributionUrl == null) ? 0 : attributionUrl.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DataSource other = (DataSource) obj;
        if (attributionUrl == null)
        {
            if (other.attributionUrl != null)
                return false;
        } else if (!attributionUrl.equals(other.attributionUrl))
            return false;
        if (type != other.type)
            return false;
        return true;
    }    
    
}
