/*
 * Holds regex source strings for TAF tokens. MAINLINE and CHANGES repeat the smaller patterns
 * inline rather than concatenating the constants. Editing one token pattern therefore does not
 * change them, and any added or removed parentheses shift their group numbers. The private
 * constructor keeps the class from being instantiated.
 */
package com.landevia.wx.wxdata.taf;

public final class TafRegexes extends BaseRegexes {
	private TafRegexes() {
	}

	// e.g. 2603/2606
	public static final String DTG = "((3[01]|[12][0-9]|0[1-9])((2[0-3]|[01][0-9])))/((3[01]|[12][0-9]|0[1-9])((2[0-4]|[1][0-9]|[0][1-9])))";
	/**
	 * Day 01-31 then hour 00-23. For example, "2603" is day 26, hour 03.
	 */
	public static final String HOUR23DTG = "((3[01]|[12][0-9]|0[1-9])((2[0-3]|[01][0-9])))"; // day and hour 00-23
	/**
	 * Day 01-31 then hour 01-24, so an end time like "2724" matches while "2700" does not.
	 */
	public static final String HOUR24DTG = "((3[01]|[12][0-9]|0[1-9])((2[0-4]|[1][0-9]|[0][1-9])))"; // day and hour 01-24
	
	// FM201500
	public static final String FROM_PERIOD_HEADER = "FM";
	/**
	 * Day, hour and minute with no prefix. For example, "201530" matches, and FM is matched
	 * separately.
	 */
	public static final String FROM_DTG = "((3[01]|[12][0-9]|0[1-9])((2[0-3]|[01][0-9]))([0-5][0-9]))";
	
	// PROB40 TEMPO 2222/2323 or TEMPO 2122/2223 or BECMG 1921/1922
	public static final String REGULAR_PERIOD_HEADER = "(PROB(30|40)( TEMPO)?|TEMPO|BECMG)";
	public static final String REGULAR_PERIOD_HEADER2 = "BECMG";

	public static final String STATION = "([A-Z]{3,4})";
	/**
	 * Direction is VRB or a three-digit multiple of ten from 000 to 360. Speed and gust take two
	 * or three digits, each optionally prefixed with P. For example, "27015G25KT".
	 */
	public static final String SURFACE_WIND = "((VRB)|([0-2][0-9]0)|(3[0-6]0))P?[0-9]{2,3}(GP?[0-9]{2,3})?KT";
	public static final String TWO_THOUSAND_FT_WIND_MAIN = "(((VRB)|([0-2][0-9]0)|(3[0-6]0))P?[0-9]{2,3}(GP?[0-9]{2,3})?KT)";
	/**
	 * Its day-hour groups have fewer nested parentheses than DTG, so group indexes differ from a
	 * DTG-based pattern.
	 */
	public static final String TWO_THOUSAND_FT_WIND = "BECMG ((3[01]|[12][0-9]|0[1-9])(2[0-3]|[01][0-9]))/((3[01]|[12][0-9]|0[1-9])(2[0-4]|[1][0-9]|[0][1-9])) (((VRB)|([0-2][0-9]0)|(3[0-6]0))P?[0-9]{2,3}(GP?[0-9]{2,3})?KT)";

	public static final String SINGLE_WEATHER = "((\\+|-)?(MI|BC|PR|DR|BL|SH|TS|FZ|DZ|RA|SN|SG|IC|PL|GR|GS|UP|BR|FG|FU|VA|DU|SA|HZ|PO|SQ|FC|SS|DS)+)";
	public static final String WEATHER = "(^$|((\\+|-)?(MI|BC|PR|DR|BL|SH|TS|FZ|DZ|RA|SN|SG|IC|PL|GR|GS|UP|BR|FG|FU|VA|DU|SA|HZ|PO|SQ|FC|SS|DS)+){1,3}|NSW)"; // up to 3 weather groups or NSW (no significant weather)
	public static final String VISIBILITY = "(CAVOK|[0-9]{4}|[0-9]{2,3}KM)";
	public static final String VISIBILITY_TAF_LOCAL = "([0-9]{4}|[0-9]{2,3}KM)";
	public static final String VISIBILITY_TAF_INTERNATIONAL = "(CAVOK|[0-9]{4})";
	/**
	 * Optional period, then MNM and MAX values of three digits, or four digits starting with 1.
	 * For example, "MNM 1008 MAX 1015".
	 */
	public static final String QNH = "(((3[01]|[12][0-9]|0[1-9])((2[0-3]|[01][0-9])))/((3[01]|[12][0-9]|0[1-9])((2[0-4]|[1][0-9]|[0][1-9]))) )?(MNM) (1?[0-9]{3}) (MAX) (1?[0-9]{3})";
	/**
	 * Layer groups may repeat with optional spaces between them. For example, "FEW020 BKN035CB".
	 */
	public static final String CLOUD = "(SKC|NSC|(VV[0-9]{3})|(VV///)|((FEW|SCT|BKN|OVC)[0-9]{3}(CB|TCU)? ?){1,})";
	/**
	 * Group 1 captures AMD when present and group 2 the station. At least one wind, visibility,
	 * weather or cloud element must follow.
	 */
	public static final String MAINLINE = "TAF (?:(AMD) )?([A-Z]{3,4}) ((((VRB)|([0-2][0-9]0)|(3[0-6]0))P?[0-9]{2,3}(GP?[0-9]{2,3})?KT)|( (CAVOK|[0-9]{4}|[0-9]{2,3}KM))|( (^$|((\\+|-)?(MI|BC|PR|DR|BL|SH|TS|FZ|DZ|RA|SN|SG|IC|PL|GR|GS|UP|BR|FG|FU|VA|DU|SA|HZ|PO|SQ|FC|SS|DS)+){1,3}|NSW))|( (SKC|NSC|(VV[0-9]{3})|(VV///)|((FEW|SCT|BKN|OVC)[0-9]{3}(CB|TCU)? ?){1,})))(((VRB)|([0-2][0-9]0)|(3[0-6]0))P?[0-9]{2,3}(GP?[0-9]{2,3})?KT)?( (CAVOK|[0-9]{4}|[0-9]{2,3}KM))?( (^$|((\\+|-)?(MI|BC|PR|DR|BL|SH|TS|FZ|DZ|RA|SN|SG|IC|PL|GR|GS|UP|BR|FG|FU|VA|DU|SA|HZ|PO|SQ|FC|SS|DS)+){1,3}|NSW))*( (SKC|NSC|(VV[0-9]{3})|(VV///)|((FEW|SCT|BKN|OVC)[0-9]{3}(CB|TCU)? ?){1,}))*";
	/**
	 * A change starts with either a PROB/TEMPO/BECMG header plus a DTG period or FM plus a
	 * day-hour-minute time. At least one element must follow, after which wind, visibility,
	 * weather and cloud may each appear once.
	 */
	public static final String CHANGES = "((PROB(30|40)( TEMPO)?|TEMPO|BECMG) ((3[01]|[12][0-9]|0[1-9])((2[0-3]|[01][0-9])))/((3[01]|[12][0-9]|0[1-9])((2[0-4]|[1][0-9]|[0][1-9])))|FM((3[01]|[12][0-9]|0[1-9])((2[0-3]|[01][0-9]))([0-5][0-9])))(( ((VRB)|([0-2][0-9]0)|(3[0-6]0))P?[0-9]{2,3}(GP?[0-9]{2,3})?KT)|( (CAVOK|[0-9]{4}|[0-9]{2,3}KM))|( (^$|((\\+|-)?(MI|BC|PR|DR|BL|SH|TS|FZ|DZ|RA|SN|SG|IC|PL|GR|GS|UP|BR|FG|FU|VA|DU|SA|HZ|PO|SQ|FC|SS|DS)+){1,3}|NSW))|( (SKC|NSC|(VV[0-9]{3})|(VV///)|((FEW|SCT|BKN|OVC)[0-9]{3}(CB|TCU)? ?){1,})))( ((VRB)|([0-2][0-9]0)|(3[0-6]0))P?[0-9]{2,3}(GP?[0-9]{2,3})?KT)?( (CAVOK|[0-9]{4}|[0-9]{2,3}KM))?( (^$|((\\+|-)?(MI|BC|PR|DR|BL|SH|TS|FZ|DZ|RA|SN|SG|IC|PL|GR|GS|UP|BR|FG|FU|VA|DU|SA|HZ|PO|SQ|FC|SS|DS)+){1,3}|NSW))?( ?(SKC|NSC|(VV[0-9]{3})|(VV///)|((FEW|SCT|BKN|OVC)[0-9]{3}(CB|TCU)? ?){1,}))?";
	
	public static final String AMENDED = "(AMD)?";
}
