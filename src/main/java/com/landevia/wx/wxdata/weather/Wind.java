/*
 * Holds a wind observation and renders it for display. Direction is kept in degrees and speed and
 * gust in knots, and any of them may be null. Values are stored as Double: getters round to
 * Integer through Utl, and unit variants convert from knots through Unit. The text methods print
 * "-" or "" in place of missing parts. equals and hashCode compare speed after rounding, but
 * compare direction and gust exactly.
 */
package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.util.Utl;

public class Wind {

	private static String[] EIGHT_PT_COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
	/**
	 * Null means not reported, and hasData is false only when all three are null.
	 */
	private Double windDirDeg, windSpeedKnots, gustSpeedKnots;

	/**
	 * Creates a wind without a gust speed.
	 */
	public Wind(Integer windDirDeg, Integer windSpeedKnots) {
		this(windDirDeg, windSpeedKnots, null);
	}

	/**
	 * Gust is never set here, and a null argument leaves its field unset.
	 */
	public Wind(Double windDirDeg, Double windSpeedKnots) {
		if (windDirDeg != null)
			this.windDirDeg = windDirDeg;
		if (windSpeedKnots != null)
			this.windSpeedKnots = windSpeedKnots;
	}

	/**
	 * The general constructor for a wind with wind speed, direction, and gust speed in Knots.
	 */
	public Wind(Integer windDirDeg, Integer windSpeedKt, Integer gustSpeedKt) {
		this.windDirDeg = Utl.nullSafeDouble(windDirDeg);
		this.windSpeedKnots = Utl.nullSafeDouble(windSpeedKt);
		this.gustSpeedKnots = Utl.nullSafeDouble(gustSpeedKt);
	}

	public Integer getWindDirDeg() {
		return Utl.nullSafeIntegerRnd(windDirDeg);
	}

	public String getWindDir8PtCompass() {
		String windDir8pt = null;
		if (windDirDeg != null) {
			// The sector width is 45 because 360/8 is integer division, and rounding picks the
			// nearest sector. 200/45 = 4.44 gives 4, which is "S". 350/45 = 7.78 gives 8, which
			// wraps to 0, "N".
			long index = Math.round(windDirDeg / (360/8));
			if (index > 7) {
				index = 0;
			}
			windDir8pt = EIGHT_PT_COMPASS[(int) index];
		}
		return windDir8pt;
	}

	public Integer getWindSpeedKt() {
		return Utl.nullSafeIntegerRnd(windSpeedKnots);
	}
	public Integer getWindSpeed(Unit unit) {
		return Unit.convertToInteger(windSpeedKnots, Unit.KT, unit);
	}

	public Integer getGustSpeedKt() {
		return Utl.nullSafeIntegerRnd(gustSpeedKnots);
	}
	public Integer getGustSpeed(Unit unit) {
		return Unit.convertToInteger(gustSpeedKnots, Unit.KT, unit);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((gustSpeedKnots == null) ? 0 : gustSpeedKnots.hashCode());
		result = prime * result + ((windDirDeg == null) ? 0 : windDirDeg.hashCode());
		// Hashes the rounded speed, matching equals, which compares getWindSpeedKt values, so
		// speeds that round to the same integer hash alike.
		result = prime * result + ((windSpeedKnots == null) ? 0 : getWindSpeedKt().hashCode());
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
		Wind other = (Wind) obj;
		if (gustSpeedKnots == null) {
			if (other.gustSpeedKnots != null)
				return false;
		} else if (!gustSpeedKnots.equals(other.gustSpeedKnots))
			return false;
		if (windDirDeg == null) {
			if (other.windDirDeg != null)
				return false;
		} else if (!windDirDeg.equals(other.windDirDeg))
			return false;
		if (windSpeedKnots == null) {
			if (other.windSpeedKnots != null)
				return false;
		} else if (!this.getWindSpeedKt().equals(other.getWindSpeedKt()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		String gKt = (gustSpeedKnots != null) ? "G" + getGustSpeedKt() : "";
		return getWindDirDeg() + " " + getWindSpeedKt() + gKt + "kt";
	}

	/**
	 * Display wind speed and gust speed in the desired unit.
	 */
	public String toText(Unit unit) {
		String text = null;
		// Without a gust this gives the converted speed plus the unit name, or "-" when speed is
		// missing too. With a gust it gives speed, "-", then gust, with the unit name once at the
		// end. A missing speed becomes "-", so a gust with no speed starts with "--".
		if (gustSpeedKnots == null) {
			if (windSpeedKnots != null) {
				text = Unit.convert(windSpeedKnots, Unit.KT, unit) + unit.getDisplayName();
			} else {
				text = "-";
			}
		} else {
			String spdStr = "";
			if (windSpeedKnots != null) {
				spdStr += Unit.convert(windSpeedKnots, Unit.KT, unit);
			} else {
				spdStr += "-";
			}
			text = spdStr+"-" + Unit.convert(gustSpeedKnots, Unit.KT, unit) + unit.getDisplayName();
		}
		return text;
	}

	/**
	 * Display wind speed and gust speed in the desired unit, rounded to whole numbers.
	 */
	public String toTextInteger(Unit unit) {
		String text = null;
		// Same layout as toText, but each value goes through Unit.convertToInteger instead of
		// Unit.convert.
		if (gustSpeedKnots == null) {
			if (windSpeedKnots != null) {
				text = Unit.convertToInteger(windSpeedKnots, Unit.KT, unit) + unit.getDisplayName();
			} else {
				text = "-";
			}
		} else {
			String spdStr = "";
			if (windSpeedKnots != null) {
				spdStr += Unit.convertToInteger(windSpeedKnots, Unit.KT, unit);
			} else {
				spdStr += "-";
			}
			text = spdStr+"-" + Unit.convertToInteger(gustSpeedKnots, Unit.KT, unit) + unit.getDisplayName();
		}
		return text;
	}

	public String toTextDirDegrees() {
		// The direction is rounded to a whole number and followed by one character built from code
		// point 176. A null direction gives an empty string.
		return (windDirDeg == null)
		? ""
			: String.valueOf(Utl.nullSafeIntegerRnd(windDirDeg)) + Character.toChars(176)[0];
	}

	public String toTextWindAndUnit(Unit unit) {
		return toTextUnit(windSpeedKnots, unit);
	}
	public String toTextGustAndUnit(Unit unit) {
		return toTextUnit(gustSpeedKnots, unit);
	}
	private static String toTextUnit(Double speedKnt, Unit unit) {
		// Math.round makes the converted speed a whole number, and a space separates it from the
		// unit name. A null speed gives an empty string rather than "-".
		return (speedKnt == null)
		? ""
			: Math.round(Unit.convert(speedKnt, Unit.KT, unit)) + " " + unit.getDisplayName();
	}

	public String toText8ptAndSpeed(Unit unit) {
		// A null direction is left out.
		return Utl.emptyIfNull(getWindDir8PtCompass()) + " " + toTextWindAndUnit(unit);
	}
	public String toTextNoUnitNoGust(Unit u) {
		return Utl.emptyIfNull(getWindDir8PtCompass()) + " " + getWindSpeed(u);
	}

	public boolean hasData() {
		return (windDirDeg != null || windSpeedKnots != null || gustSpeedKnots != null);
	}

	public static Wind empty() {
		// The casts are required because a bare null would match both two-argument constructors.
		return new Wind((Integer)null, (Integer)null);
	}
	public boolean hasWindSpeed() {
		return windSpeedKnots != null;
	}
	public boolean hasGustSpeed() {
		return gustSpeedKnots != null;
	}
}
