package com.landevia.wx.wxdata.metar;

import com.landevia.wx.wxdata.weather.Cloud;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//@formatter:off
public class MetarCloudMandatoryField extends MetarField {	
	
	private static final String CLOUD_BASE = "(FEW|SCT|BKN|OVC|///)([0-9]{3}|///)([A-Z]{2,3}|///?)?";
	
	/**
	 * One layer: CAVOK, a cover with height and optional type, or VV with a vertical visibility.
	 * CLOUD allows up to three such layers.
	 */
	private static final String CLOUD_LAYER = "(CAVOK|(FEW|SCT|BKN|OVC|///)([0-9]{3}|///)([A-Z]{2,3}|///?)?|VV([0-9]{3}|///))";

	public static final String DELIM = "(:? |\n|$)";
	
	// group 1 holds all cloud: one stanza and up to 2 more, separated by spaces
	private static final Pattern CLOUD = Pattern.compile(
			" (("
			+ CLOUD_LAYER
			+ "( "
			+ CLOUD_LAYER
			+ "){0,2})|SKC|CLR|NSC|NCD|/////////)"
			+ DELIM);
	
	private static final Pattern CLOUD_BASE_REGEX = Pattern.compile(CLOUD_BASE);

	
	public MetarCloudMandatoryField(String input, int regexGroupHoldingDataValue, String missingValue) {
		super(input, CLOUD, regexGroupHoldingDataValue, missingValue);
	}
	
	
	/**
	 * True if there is an actual cloud layer.
	 * True for "FEW024" and "FEW024 BKN045"
	 * False for "/////////" or "NSC" or "CLR" or "CAVOK" or "VV014"
	 */
	public boolean hasCloud() {
		// A value carrying the missing marker, or a vertical visibility, never counts as cloud.
		return !isMarkedAsMissing() && !hasVerticalVisibility()
				&& !getValue().equals("SKC") && !getValue().equals("CLR") && !getValue().equals("NSC") && !getValue().equals("NCD")
				&& !getValue().equals("CAVOK");
	}
	
	public boolean hasVerticalVisibility() {
		return getValue() != null && ! getValue().contains("///") && getValue().startsWith("VV");
	}
	
	/**
	 * @return the vertical visibility in hundreds of feet, ie 36 for VV036
	 */
	public int getVerticalVisibility() {
		// Drops the VV prefix, so VV036 gives 36. It expects digits, as hasVerticalVisibility
		// checks.
		return parseInteger(getValue().substring(2)) ;
	}
	
	public Cloud createCloud() {
		Cloud c;
		if(isMarkedAsMissing()) 
			c = Cloud.Unknown;
		else if(!hasAUsefulValue())
			c = Cloud.Unknown;
		else if(hasVerticalVisibility()) {
			// Below 10, i.e. VV009 or lower (under 1000 ft), counts as low overcast.
			if(getVerticalVisibility() < 10)
				c = Cloud.OvercastLowCloud;
			else
				c = Cloud.Overcast;
		} else if(getValue().equals("SKC") || getValue().equals("CLR") || getValue().equals("NCD") || getValue().equals("CAVOK") || getValue().equals("NSC") )
			c = Cloud.Clear;
		else {
			// use the highest cloud cover of all stanzas:
			String[] cloudBases = getValue().split(" ");
			// -1 means no stanza had a readable cover; both -1 and 0 end up as Unknown.
			int	maxCloudCover=-1;
			for (String cloudBase: cloudBases){
				MetarCloudBaseFields currentCloudBase = createCloudBase(cloudBase);
				if (currentCloudBase.hasCloudCover()){
					int cloudCover = cloudCoverToInt(currentCloudBase.getCloudCover());
					maxCloudCover = Math.max(cloudCover, maxCloudCover) ;
				}
			}
			// Thresholds are in eighths of sky: OVC 8 gives Overcast, BKN 6 MostlyCloudy, FEW 1 or
			// SCT 4 PartlyCloudy.
			if (maxCloudCover == 8 ) return Cloud.Overcast;
			if (maxCloudCover > 4  ) return Cloud.MostlyCloudy;
			if (maxCloudCover > 0  ) return Cloud.PartlyCloudy;
			return Cloud.Unknown;
		}
		return c;
	}
	

	private int cloudCoverToInt(String cloudCover) {
		String s = cloudCover.toUpperCase();
		
		// Anything other than these four covers maps to 0.
		return 	s.equals("FEW") ? 1 :
				s.equals("SCT") ? 4 :
				s.equals("BKN") ? 6 :
				s.equals("OVC") ? 8 : 0;

	}


	/**
	 * Parses a single cloud base stanza such as OVC020.
	 * 
	 * @returns the parsed CloudBase, with empty fields if the stanza doesn't match.
	 */
	public MetarCloudBaseFields createCloudBase(String cloudBaseString) {
		Matcher matcher = CLOUD_BASE_REGEX.matcher(cloudBaseString);
		if(matcher.find())
			return new MetarCloudBaseFields(matcher.group(1), matcher.group(2), matcher.group(3));
		else
			return new MetarCloudBaseFields();
	}

	/**
	 * Finds the lowest cloudbase in this Metar Cloud stanza.
	 * 
	 * @returns the lowest CloudBase or null if there is none.
	 */
	public MetarCloudBaseFields lowestCloudBase() {
		
		MetarCloudBaseFields lowest = null;
		
		// get all stanzas... 
		if(!isMarkedAsMissing() && hasCloud() && !hasVerticalVisibility()) {
			String[] cloudBases = this.getValue().split(" ");
			for (String cloudBase : cloudBases) {
				
				MetarCloudBaseFields currentCloudBase = createCloudBase(cloudBase);
				
				// A lowest base without a readable height is always replaced by the next stanza.
				// So FEW/// BKN030 OVC010 gives OVC010.
				if(lowest == null || ! lowest.hasCloudHeight() || (currentCloudBase.hasCloudHeight() && currentCloudBase.getCloudHeightAsInteger() < lowest.getCloudHeightAsInteger()))
					lowest = currentCloudBase;	
			}
		}
		return lowest;
	}	
}
