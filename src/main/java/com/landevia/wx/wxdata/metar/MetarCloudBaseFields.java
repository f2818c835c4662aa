/*
 * Holds one cloud layer group, split into cover code, height and optional type strings, as filled
 * by MetarCloudMandatoryField.createCloudBase. It also converts the height to feet, and each has*
 * check treats null as absent.
 */
package com.landevia.wx.wxdata.metar;

/**
 * 	Contains the actual cloud OVC020 
 */
public class MetarCloudBaseFields {

	/** Group 1: 
	 * "FEW|SCT|BKN|OVC|///"
	 */
	private String cloudCover;

	/** Group 2: 3 nums, ie "020" (in Metar *100 feet) 
	 * Also might be "///"
	 */
	private String cloudHeight;

	/**
	 *  Group 3:
	 * Cloud Type like: CB, TCU 
	 */
	private String cloudType;
	
	public MetarCloudBaseFields(String cloudCover, String cloudHeight, String cloudType) {
		super();
		this.cloudCover = cloudCover;
		this.cloudHeight = cloudHeight;
		this.cloudType = cloudType;
	}
	
	/**
	 * Used when a stanza does not match; all fields stay null, so every has* check returns false.
	 */
	public MetarCloudBaseFields() {}
	

	public String getCloudCover() {
		return cloudCover;
	}

	public String getCloudHeight() {
		return cloudHeight;
	}

	public String getCloudType() {
		return cloudType;
	}
	
	public Integer getCloudHeightAsInteger() {
		Integer h;
		try {
			// Heights are in hundreds of feet, so "020" gives 2000, while "///" or null fails to
			// parse and yields null.
			h = Integer.parseInt(cloudHeight) * 100;
		} catch (NumberFormatException e) {
			h = null;
		}
		return h;
	}

	public boolean hasCloudCover() {
		// "///" marks a cover that was not reported.
		return cloudCover != null && !"///".equals(cloudCover) ;
	}
	
	public boolean hasCloudHeight() {
		return cloudHeight != null && getCloudHeightAsInteger() != null;
	}
	
	public boolean hasCloudType() {
		return cloudType != null;
	}
}
