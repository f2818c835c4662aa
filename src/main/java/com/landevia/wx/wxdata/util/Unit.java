package com.landevia.wx.wxdata.util;

/**
 * Each constant carries the label shown to users; name() gives the constant name instead.
 */
public enum Unit {
	C("C"), F("F"), KT("kt"), MPH("mph"), MPS("m/s"), KMH("km/h"), MM("mm");
	
	private static double KT_TO_KMH = 1.852;
	private static double KT_TO_MPH = 1.150779448;
	private static double MPS_TO_KMH = 3.6;
	private static double KMH_TO_KT = 0.539956803;
	private static double MPS_TO_KT = 1.9438444908;

	private final String displayName;
	
	private Unit(String displayName) {
		this.displayName = displayName;
	}
	
	public static String[] tempDisplayNames() {
		return new String[]{C.displayName, F.displayName};
	}
	
	public static String[] tempNames() {
		return new String[]{C.name(), F.name()};
	}

	/**
	 * The order here must match windNames() so that the same index pairs a label with its
	 * constant.
	 */
	public static String[] windDisplayNames() {
		return new String[]{KMH.displayName, MPH.displayName, KT.displayName, MPS.displayName};
	}
	
	public static String[] windNames() {
		return new String[]{KMH.name(), MPH.name(), KT.name(), MPS.name()};
	}
	
	public static Integer convertToInteger(Double value, Unit fromUnit, Unit toUnit) {
		Double d = convert(value, fromUnit, toUnit);
		// Rounds half up through float, e.g. 10 kt to km/h gives 18.52, which becomes 19.
		return d!= null ? Math.round(d.floatValue()) : null;
	}
	
	public static Integer convert(Integer value, Unit fromUnit, Unit toUnit) {
		Integer ret = null;
		if ( value != null ) {
			Double temp = new Double(value);
			temp = convert(temp, fromUnit, toUnit);
			if ( temp != null ) {
				ret = Math.round(temp.floatValue());
			}
		}
		return ret;
	}
	
	/**
	 * A null value, or equal units, comes back unchanged. Handled: C and F both ways, KT to KMH,
	 * MPH and MPS, KMH to KT, MPS to KT and KMH (e.g. 20 C to F gives 68, 19 KT to MPH gives 22).
	 * Any other pair, such as KMH to MPH, returns the input unchanged; only MPH and MM as the
	 * source reach the final branch.
	 */
	public static Double convert(Double value, Unit fromUnit, Unit toUnit) {
		if ( value != null && fromUnit != toUnit ) {
			if ( fromUnit == C ) {
				if ( toUnit == F ) {
					value = (9d * value/5) + 32;
				}
			} else if ( fromUnit == F ) {
				if ( toUnit == C ) {
					value = 5d*(value - 32)/9;
				}
			} else if ( fromUnit == KT ) {
				if ( toUnit == KMH ) {
					value = value * KT_TO_KMH;
				} else if ( toUnit == MPH ) {
					value = value * KT_TO_MPH;
				} else if ( toUnit == MPS ) {
					value = value / MPS_TO_KT;
				}
			} else if ( fromUnit == KMH) {
				if ( toUnit == KT ) {
					value = value * KMH_TO_KT;
				}
			} else if ( fromUnit == MPS) {
				if ( toUnit == KT ) {
					value = value * MPS_TO_KT;
				} else if ( toUnit == KMH ) {
					value = value * MPS_TO_KMH;
				}
			} else {
				Bug.major("Unit", "No conversion from '" + fromUnit +"' to '" + toUnit + "'!");
			}
		}
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}
}
