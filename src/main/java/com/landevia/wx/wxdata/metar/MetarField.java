package com.landevia.wx.wxdata.metar;

import com.landevia.wx.wxdata.util.Bug;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a field on a Metar.
 */
public class MetarField {
	
	/**
	 * Only init sets isPresent, so a field whose pattern did not match stays absent with an empty
	 * value.
	 */
	private boolean isPresent;
	
	private String value="";

	protected String missingValue;
	
	protected boolean isMarkedAsMissing;

	public MetarField() {}

	/**
	 * Creates a MetarField from a Matcher that has already done the work
	 * of finding a field within the String.
	 * You can create regular or irregular field groupings.
	 */
	public MetarField(String input, Matcher matcherThatHasMatched, int group, String missingValue) {
		// start is -1 when the group took no part in the match, and the field then stays absent.
		if(matcherThatHasMatched.start(group) != -1)
			init(input, matcherThatHasMatched, group, missingValue);
	}
	
	/**
	 * Creates a MetarField with the use of a Pattern to match against a string.
	 * You can create regular or irregular field groupings.
	 */
	public MetarField(String input, Pattern pat, int regexGroupHoldingDataValue, String missingValue) {
		Matcher matcher = pat.matcher(input);
		if(matcher.find())
			init(input, matcher, regexGroupHoldingDataValue, missingValue);
	}
	
	public MetarField(String input, Pattern pat, String missingValue) {
		// The whole match, group 0, becomes the value.
		Matcher matcher = pat.matcher(input);
		if(matcher.find())
			init(input, matcher, 0, missingValue);
	}
	
	/**
	 * private because we should not be testing a Matcher twice, that's not clean.
	 * Its conceivable that a Matcher.groupCount() is zero, this would throw
	 * an IndexOutOfBounds exception, that's a coding error.
	 */
	private void init(String input, Matcher matcherThatHasMatched, int group, String missingValue) {
		// Trimmed, so a group that captured surrounding spaces or newlines yields just the field
		// text.
		this.value = matcherThatHasMatched.group(group).trim();
		this.isPresent = true;
		this.missingValue = missingValue;
	}

	/**
	 * Gets the value of the actual field, might be "///"...
	 * @return empty, if called without a successful initialization.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Indicates whether the underlying value was present at all.
	 */
	public boolean isPresent() {
		return isPresent;
	}

	/**
	 * if isPresent() and not isMissing()
	 */
	public boolean hasAUsefulValue() {
		return isPresent() && !isMarkedAsMissing();
	}

	/**
	   * Returns true when the Value contains the missingValue or if isMarkedAsMissing is true.
	   */
	public boolean isMarkedAsMissing() {
		
		// This checks containment, not equality: with missing value ///, BKN/// counts as missing.
		// A null or empty missingValue turns the check off.
		return getValue() != null && isPresent() && (isMarkedAsMissing ||
				(missingValue != null /* because missingValue is only assigned in init... */
				&& missingValue.length() != 0 && getValue().contains(missingValue)) );
	}	
	


	/**
	 * Parses the value to an Integer.
	 * @returns null if there is no useful value or the parse failed. 
	 */
	public Integer parseInteger() {
		return hasAUsefulValue() ? parseInteger(getValue()) : null;
	}
	
	public static Integer parseInteger(String s) {
		Integer i;
		
		try {
			i = Integer.valueOf(s);
		} catch (NumberFormatException e) {
			// Parse failures are reported as minor and give null rather than throwing.
			Bug.minor(MetarField.class.toString(),  e, "error parsing metar");
			i = null;
		}

		return i;
	}
	
	/**
	 * parses string to a Double,
	 * @return null if it does not have a useful value or no parsable number in String.
	 */
	public Double parseDouble() {
		Double i;
		if(hasAUsefulValue())
			i = parseDouble(getValue());
		else 
			i = null;
		return i;
	}
	
	/**
	 * parses string to a Double
	 * @return null if no parsable number is found, otherwise the
	 * double value of the string.
	 */
	public static Double parseDouble(String s) {
		Double i = null;
		try {
			i = Double.valueOf(s);
		} catch (NumberFormatException e) {
			Bug.minor(MetarField.class.toString(), e, "error parsing metar");
		}

		return i;
	}

}
