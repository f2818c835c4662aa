package com.landevia.wx.wxdata.weather;

/**
 * Various cloud coverage definitions.
 */
@SuppressWarnings("boxing")
public enum Cloud
{
	/**
	 * Declaration order ranks clouds from best to worst. isWorseThan and isEqualOrBetterThan
	 * compare ordinals, so Unknown ranks worse than Overcast, and reordering changes their
	 * results.
	 */
	Clear(0.00, "fine"),
	PartlyCloudy(0.33, "few clouds"),
	MostlyCloudy(0.66, "cloudy"),
	Overcast(1.0,      "overcast"),
	OvercastLowCloud(1.0, "low cloud"),
	Unknown(0.0,       "");

	public double coverage;
    public String description;

	Cloud(double coverage, String description)
	{
		this.coverage = coverage;
		this.description = description;
	}

	public double getCoverage()
	{
		return this.coverage;
	}

	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Checks whether <code>this</code> is worse than <code>expectedCloud</code>.
	 * @param expectedCloud
	 * @return true if this is worse then expectedCloud, false if this is equal to or better than
	 * expectedCloud, or expectedCloud is null.
	 */
	public boolean isWorseThan(Cloud expectedCloud)
    {
    	final boolean result;
    	
    	if (expectedCloud == null)
    	{
    	    result = false;
    	}
    	else
    	{
        	final int difference = compareTo(expectedCloud);
            result = difference > 0;
    	}
    	
        return result;
    }
	
	/**
	 * Checks whether <code>this</code> is the expected cloud, or better than 
	 * <code>expectedCloud</code>.
	 * @param expectedCloud
	 * @return true if this is equal to or better than expectedCloud, false if this is worse, or
	 * expectedCloud is null.
	 */
	public boolean isEqualOrBetterThan(Cloud expectedCloud)
	{
		final boolean result;
		
		if (expectedCloud == null)
		{
			result = false;
		}
		else
		{
			result = compareTo(expectedCloud) <= 0;
		}
		
		return result;
	}

	public boolean hasUsefulValue()
	{
		return this != Unknown;
	}

	/**
	 * Truncates, so 0.33 gives "33%" and Unknown gives "0%".
	 */
	public CharSequence getCoveragePercentageText()
	{
		return String.valueOf((int)(coverage*100)) + "%";
	}
}
