/*
 * Computes Julian dates, the moon's phase angle and lit fraction, and daily rise and set times for
 * the sun (also at three twilight depths) and the moon. For phases, newLunarTime turns a calendar
 * date into a Julian date, lunarPhase takes the moon's ecliptic longitude minus the sun's, and
 * LunarTime.lunarShift steps a one-day window in time until the target angle falls inside it, then
 * interpolates. For rise and set, each public factory passes a body code and threshold altitude to
 * newRotationalEvent, which lowers the threshold for elevation, samples the body's altitude via
 * sin_altitude across the local day, fits parabolas with quad and turns the hours into DayTime
 * values. Results are immutable; no static state changes.
 */
package com.landevia.wx.wxdata.util;

import static java.lang.Math.*;

/**
 * Utility for calculating sunrise, sunset, twilight, moonrise, moonset and lunar phase.
 *
 * There's a mix of radians/degrees conversions for most of this, plus refraction related corrections
 * for the various calculations.
 *
 * As for the constants, they're at the bottom of the file.
 */
public class Astronomical {
    /**
     * Target angles for lunarShift, daysSince and daysUntil, on the same 0..360 scale that
     * lunarPhase returns.
     */
    public static final double LUNARPHASE_NEW       = 0.;     //  0°
    public static final double LUNARPHASE_FIRST     = 90.;    // 90°
    public static final double LUNARPHASE_FULL      = 180.;   // 180°
    public static final double LUNARPHASE_LAST      = 270.;   // 270°
    
    /**
     * A moment with its phase angle and lit fraction; the results from lunarShift carry the
     * requested target angle as their phase rather than a recomputed one.
     */
    public static class LunarTime {
        public final double julian ;         // julian date (where .0 = 12:00)
        public final double lunarPhaseDeg ;  // 0 = new, 180 = full
        public final double lunarFullness ;  // proportion of light on moon
                                              
        /**
         * Converts with the Julian constructor of DayTime, so tzm is 0 and the minute is
         * truncated, not rounded.
         */
        public DayTime dayTime() {
            return new DayTime(julian);
        }
        
        /**
         * Splits the circle into cscale equal sectors, never fewer than 4. With scale 8 and round
         * true, divisor is 45 and d is 22.5, so a phase of 350 gives (372.5 / 45) = 8, and 8 % 8 =
         * 0, the new-moon sector; without rounding, 350 / 45 gives sector 7.
         */
        public int phase(int scale, boolean round) {
            int cscale = Math.max(4, scale);
            double divisor = 360. / cscale;
            double d = round ? divisor / 2.0 : 0.;
            return (int)((lunarPhaseDeg+d) / divisor) % cscale;
        }

        /**
         * Result is positive: the time back to the most recent crossing of the target angle, found
         * by a backward lunarShift.
         */
        public double daysSince(double phase) {
            LunarTime prev = lunarShift(false,phase) ;
            return julian - prev.julian ;
        }

        public double daysUntil(double phase) {
            LunarTime next = lunarShift(true,phase) ;
            return next.julian - julian ;
        }

        /**
         * Finds the nearest time, forward or back, when the phase equals targetDeg. It brackets
         * the target between two samples one day apart, unwraps the 360-to-0 seam so phase grows
         * steadily across the window, then interpolates linearly inside it.
         */
        public LunarTime lunarShift(boolean fwd, double targetDeg) {
            // Puts the target on the search side of the current phase: forward from 350 to a
            // target of 0 gives 360; backward from 10 to a target of 90 gives -270.
            double normTargetDeg = fwd ? 
                ((lunarPhaseDeg<targetDeg) ? targetDeg : (360.0 + targetDeg)) :
                ((lunarPhaseDeg>targetDeg) ? targetDeg : (targetDeg - 360.0)) ;
          
            // 0.0006944444444444445 is 1/1440 of a day, one minute; starting the window one minute
            // away keeps the current instant from matching itself.
            double lhsJulian = fwd ? julian+0.0006944444444444445 : julian-1.0 ;
            double rhsJulian = fwd ? julian+1.0 : julian-0.0006944444444444445 ;
            
            double lhsLunarPhaseDeg = lunarPhase(lhsJulian);
            double rhsLunarPhaseDeg = lunarPhase(rhsJulian);
            // If the later sample is not above the earlier one, the phase wrapped through 0
            // between them, so 360 is added to the later one (or taken from the earlier one going
            // back); the target is lifted the same way to stay comparable.
            if (fwd) {
                if (rhsLunarPhaseDeg <= lhsLunarPhaseDeg)
                    rhsLunarPhaseDeg += 360.0 ;
                if (normTargetDeg <= lhsLunarPhaseDeg)
                    normTargetDeg += 360.0 ;
            } else {
                if (lhsLunarPhaseDeg >= rhsLunarPhaseDeg)
                    lhsLunarPhaseDeg -= 360.0 ;
                if (normTargetDeg >= rhsLunarPhaseDeg)
                    normTargetDeg -= 360.0 ;
            }
            // Each pass that misses slides the window one day in the search direction; after 31
            // misses it throws, which covers more than one lunar cycle.
            for (int limiter=30 ;;) {
                if ((lhsLunarPhaseDeg > normTargetDeg) || (rhsLunarPhaseDeg < normTargetDeg))  {
                    if (fwd) {
                        lhsJulian = rhsJulian ;
                        lhsLunarPhaseDeg = rhsLunarPhaseDeg ;
                        rhsJulian += 1.0 ;
                        rhsLunarPhaseDeg = lunarPhase(rhsJulian) ;
                        if (rhsLunarPhaseDeg <= lhsLunarPhaseDeg)
                            rhsLunarPhaseDeg += 360.0 ;
                    } else {
                        rhsJulian = lhsJulian ;
                        rhsLunarPhaseDeg = lhsLunarPhaseDeg ;
                        lhsJulian -= 1.0 ;
                        lhsLunarPhaseDeg = lunarPhase(lhsJulian) ;
                        if (lhsLunarPhaseDeg >= rhsLunarPhaseDeg)
                            lhsLunarPhaseDeg -= 360.0 ;
                    }
                } else {
                    double diffLunarPhaseDeg = rhsLunarPhaseDeg - lhsLunarPhaseDeg ;
                    // Linear interpolation across the one-day window: with lhs 170, rhs 182 and
                    // target 180, the result is lhsJulian plus 10/12 of a day, about 0.833.
                    double midJulian = ((normTargetDeg - lhsLunarPhaseDeg) / diffLunarPhaseDeg) * 1.0 + lhsJulian ;
                    // Same lit-fraction formula as newLunarTime, applied to the target angle: 180
                    // gives 1, 90 gives 0.5.
                    double targetFullness = (1.0 - cos( DEG_TO_RAD * targetDeg )) / 2.0 ;
                    return new LunarTime(midJulian, targetDeg, targetFullness) ;
                }

                if (--limiter < 0)
                    throw new IllegalStateException("Failed to calculate "+(fwd?"next":" past")+" moon phase ("+targetDeg+") from "+julian+"@"+lunarPhaseDeg) ;
            }
        }
        
        public LunarTime(double julian, double lunarPhaseDeg, double lunarFullness) {
            this.julian = julian ;
            this.lunarPhaseDeg = lunarPhaseDeg ;
            this.lunarFullness = lunarFullness ;
        }
        
        @Override
        public String toString() {
            StringBuffer b = new StringBuffer() ;
            b.append("lunarPhase   : "+lunarPhaseDeg+"(deg)\n") ;
            b.append("lunarFullness: "+(lunarFullness*100d)+"%\n") ;
            b.append("julian       : "+julian+"\n") ;
            return b.toString() ;
        }
    }
    
    /**
     * Hour and minute become a fraction of the day added to it: 18:00 is 1080/1440 = 0.75; no
     * timezone offset is applied.
     */
    public static LunarTime newLunarTime(int year, int month, int day, int hour, int minute) {
        double hmFrac = (hour*60+minute) / 1440. ;
        double dayFrac = day + hmFrac ;
        double julian = julian(year,month,dayFrac) ;
        
        double lunarPhaseDeg = lunarPhase(julian) ;
        // (1 - cos) / 2 runs from 0 at a phase of 0 to 1 at 180.
        double lunarFullness = (1. - cos(DEG_TO_RAD * lunarPhaseDeg)) / 2. ;
        
        return new LunarTime(julian, lunarPhaseDeg, lunarFullness) ;
    }

    /**
     * Calendar date and time; tzm is 0 when built from a Julian date and the requested offset when
     * built for a rise or set.
     */
    public static class DayTime {
        public final int year;
        public final int month;
        public final int day;
        public final int hour;
        public final int minute;
        /** timezone minutes (eg, EST=-5h=-300, IST=+5:30=+330...) : if 0, then Z / UTC */
        public final int tzm;

        private DayTime(double julian) {
            // Julian dates start at noon; adding .5 moves the day boundary to midnight, so jdi is
            // the civil day number and jd - jdi the fraction of the day since midnight.
            double jd = julian + .5;              // moving from 12:00 to 00:00
            long jdi = (long)jd;                    // julian day number

            long a, b;
            // Applies the Gregorian century correction for day numbers above 2299160, the cut-over
            // that julian() also uses; earlier days stay Julian-calendar.
            if (jdi > 2299160L) {
                a = (long)((jdi - 1867216.25) / 36524.25);
                b = jdi + 1L + a - a / 4L;
            } else
                b = jdi;

            long c = b + 1524L;
            long d = (long)((c - 122.1) / 365.25);
            long e = (long)(365.25 * d);
            long g = (long)((c - e) / 30.6001);

            long g1 = (long)(30.6001 * g);
            day        = (int)(c - e - g1);
            // Minutes since midnight, truncated: a fraction of 0.75 gives 1080, which becomes
            // 18:00.
            int mod = (int)((jd - jdi)*1440.);
            // g counts from March, so January and February come out as 14 and 15 and map to 1 and
            // 2; they also belong to the next year, hence d - 4715.
            month   = (int)(g <= 13L ? g - 1L : g - 13L);
            year    = (int)(month > 2 ? d - 4716L : d - 4715L);
            hour    = mod / 60 ;
            minute  = mod - hour*60 ;
            tzm = 0 ;
        }

        private DayTime(int year, int month, int day, int hour, int minute, int tzm) {
            this.year = year ;
            this.month = month ;
            this.day = day ;
            this.hour = hour ;
            this.minute = minute ;
            this.tzm = tzm ;
        }

        @Override
        public String toString() {
            return year+"-"+month+"-"+day+" "+hour+":"+minute+" ("+tzm+"m)";
        }

    }

    public static class RiseSet {
        public final DayTime oRise ;
        public final DayTime oSet ;
        /** Rise/Set code pair: 'R' when a rise was found, 'S' when a set was found, otherwise
         *  'A' if the body was above the horizon at the start of the day, 'B' if below.
         *  Will have a len of 2 too. */
        public final String qDesc ;

        private RiseSet(DayTime oRise, DayTime oSet, String qDesc) {
            this.oRise = oRise ;
            this.oSet = oSet ;
            this.qDesc = qDesc ;
        }
        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append(qDesc);
            if (null != oRise) { b.append(' '); b.append(oRise.toString()); }
            if (null != oSet ) { b.append(' '); b.append(oSet .toString()); }
            return b.toString(); 
        }
    }
    
    /**
     * Uses -0.833° as the threshold altitude, the usual allowance for refraction and the sun's
     * radius.
     */
    public static RiseSet newSunRiseSet(int year, int month, int day, int tzm, double latitudeP90M90, double longitudeP180M180, double elevationMetres) {
        return newRotationalEvent(
            year,month,day,tzm,
            latitudeP90M90,longitudeP180M180,elevationMetres,
            'S',//body = sun
            ALTITUDE_SOLAR_UPPERLIMB_SIMPLE_REFRACTION_DEG
        ) ;
    }
    
    /**
     * The twilight factories differ from sunrise only in the threshold: -6, -12 and -18 degrees.
     */
    public static RiseSet newCivilTwilight(int year, int month, int day, int tzm, double latitudeP90M90, double longitudeP180M180, double elevationMetres) {
        return newRotationalEvent(
            year,month,day,tzm,
            latitudeP90M90,longitudeP180M180,elevationMetres,
            'S',
            ALTITUDE_SOLAR_CIVIL_TWILIGHT_DEG 
        ) ;
    }
    public static RiseSet newNauticalTwilight(int year, int month, int day, int tzm, double latitudeP90M90, double longitudeP180M180, double elevationMetres) {
        return newRotationalEvent(
            year,month,day,tzm,
            latitudeP90M90,longitudeP180M180,elevationMetres,
            'S',
            ALTITUDE_SOLAR_NAUTICAL_TWILIGHT_DEG 
        ) ;
    }
    public static RiseSet newAstronomicalTwilight(int year, int month, int day, int tzm, double latitudeP90M90, double longitudeP180M180, double elevationMetres) {
        return newRotationalEvent(
            year,month,day,tzm,
            latitudeP90M90,longitudeP180M180,elevationMetres,
            'S',
            ALTITUDE_SOLAR_ASTRONOMICAL_TWILIGHT_DEG 
        ) ;
    }

    public static RiseSet newMoonRiseSet(int year, int month, int day, int tzm, double latitudeP90M90, double longitudeP180M180, double elevationMetres) {
        return newRotationalEvent(
            year,month,day,tzm,
            latitudeP90M90,longitudeP180M180,elevationMetres,
            'M',//body = moon
            ALTITUDE_MOON_DEG
        ) ;
    }
    
    /**
     * Static utility; no instances.
     */
    private Astronomical()
    {}


    private static RiseSet newRotationalEvent(int y, int m, int d, int tzm, double laP90M90, double loP180M180, double elMetres, char body, double bodyAltDeg) {
        // julian() with a whole day gives the Julian date at 00:00, ending in .5; taking away
        // 2400000.5 gives the Modified Julian Date of that midnight.
        double mj = julian(y, m, d) - ROTATIONAL_JULIAN_ORIGIN ;
        double altDeg = altitudeDeg(elMetres,bodyAltDeg);
        // and by hour
        RiseSetHour oRS = newRotationalEvent(mj, (double)tzm, laP90M90, loP180M180, body, altDeg);
        String qDesc = oRS.sbDesc.toString() ;
        
        // Hours found by the scan are local because the inner method shifts the start by tzm, so
        // they are paired with the requested calendar date and offset.
        DayTime odtR = createDayTime(y,m,d, oRS.oHodR, tzm) ;
        DayTime odtS = createDayTime(y,m,d, oRS.oHodS, tzm) ;
        
        return new RiseSet(odtR, odtS, qDesc) ;
    }

    /** Rise and set hours of day (null when not found) and the two-letter description */
    private static class RiseSetHour {
        /**
         * Hours since local midnight, possibly fractional; they stay null when no crossing was
         * found.
         */
        Double oHodR = null ;
        Double oHodS = null ;
        final StringBuilder sbDesc = new StringBuilder() ;
    }

    /**
     * Samples the altitude above the threshold at hours 0..24, three at a time around hours 1, 3,
     * ..., 23, and fits a parabola to each triple to find crossings. It stops early once both a
     * rise and a set are found.
     */
    private static RiseSetHour newRotationalEvent(double mjd, double tzm, double laP90M90, double loP180M180, char body, double altitude)
    {
        double sinho = sin(altitude * DEG_TO_RAD) ;
        double sglat = sin(laP90M90 * DEG_TO_RAD) ;
        double cglat = cos(laP90M90 * DEG_TO_RAD) ;

        // tzm is a double here, so the division keeps the fraction: tzm -300 gives mjd + 0.2083,
        // so local midnight at UTC-5 is 05:00 UT.
        double date = mjd - (tzm/1440);

        boolean hasRise = false;
        boolean hasSet = false;
        boolean isAbove = false;

        double hour = 0;
        // The value at hour 0 fixes isAbove, the start-of-day state used for the description
        // letters.
        double ym = sin_altitude(body, date, hour, loP180M180, cglat, sglat) - sinho;
        hour += 1;
        if ( ym > 0.0 ) {
            isAbove = true ;
        }
        double utrise = 0.0;
        double utset  = 0.0;
        while (true) {
            if (hasSet && hasRise) {
                break ;
            }
            if ( 24.0 < hour  ) {
                break ;
            }
            double yz = sin_altitude(body, date, hour  , loP180M180, cglat, sglat) - sinho;
            double yp = sin_altitude(body, date, hour+1, loP180M180, cglat, sglat) - sinho;

            // Roots come back in units of hours from the centre sample, with -1..1 spanning
            // hour-1..hour+1.
            Quad quadout = quad(ym,yz,yp) ;
            if (quadout.nz == 1) {
                // A single crossing is a rise if the window started below the threshold, otherwise
                // a set.
                if ( ym < 0.0 ) {
                    utrise = hour + quadout.z1 ;
                    hasRise = true ;
                } else {
                    utset  = hour + quadout.z1 ;
                    hasSet    = true ;
                }
            } else if (quadout.nz == 2) {
                // With two crossings, a negative extremum means the curve dips below and comes
                // back, so the set comes first (z1) and the rise second (z2); otherwise the rise
                // comes first.
                if ( quadout.ye < 0.0 ) {
                    utrise = hour + quadout.z2 ;
                    utset  = hour + quadout.z1 ;
                } else {
                    utrise = hour + quadout.z1 ;
                    utset  = hour + quadout.z2 ;
                }
                hasRise = true ;
                hasSet  = true ;
            }
            // The window's last sample becomes the next window's first, so each step of 2 hours
            // needs only two new evaluations.
            ym = yp ;
            hour += 2 ;
        }
        
        RiseSetHour rsh = new RiseSetHour() ;
        // An unfound event gets 'A' or 'B' from the start-of-day state: a sun that never sets in
        // polar summer gives "AA", and a rise with no set that day gives "RB".
        if (hasRise)
            { rsh.oHodR = new Double(utrise); rsh.sbDesc.append("R"); }
        else
            { rsh.sbDesc.append (isAbove ? "A" : "B"); }
        if (hasSet)
            { rsh.oHodS =  new Double(utset ); rsh.sbDesc.append("S"); }
        else
            { rsh.sbDesc.append (isAbove ? "A" : "B"); }
        return rsh ;
    }

    private static double sin_altitude(char body, double mjd0, double hour, double glong, double cglat, double sglat) {
        // t is Julian centuries from MJD 51544.5, the J2000.0 epoch.
        double mjd = mjd0 + hour / 24.0 ;
        double t = (mjd - 51544.5) / 36525.0 ;
        RaDec oRaDec = null ;
        switch (body) {
            case 'M':
                  oRaDec = minimoon(t); break ;
            
            case 'S':
                  oRaDec = minisun(t); break ;
                  
            default:
        }
        if (oRaDec == null)
            throw new IllegalArgumentException("Unsupported body '"+body+"'") ;
        // hour angle from RA
        double ra     = oRaDec.ra ;
        double dec    = oRaDec.dec ;
        // Hour angle in degrees: local sidereal time minus right ascension, both in hours, times
        // 15.
        double tau = 15.0 * (local_sidereal_time(mjd, glong) - ra) ;
        // Standard spherical formula: sin h = sin δ sin φ + cos δ cos φ cos τ.
        double salt   = sin(dec * DEG_TO_RAD) * sglat + cos(dec * DEG_TO_RAD) * cglat * cos(tau * DEG_TO_RAD) ;
        return salt ;
    }
    
    /**
     * Low-precision sun position from t. M is the mean anomaly in radians, DL a correction in
     * arcseconds, and 1296000 is the number of arcseconds in a full circle, so the bracket adds
     * revolutions.
     */
    private static RaDec minisun(double t)
    {
        // Compute solar position
        double M = PIx2 * frac(0.993133 + 99.997361 * t) ;
        
        double DL = 6893.0 * sin(M) + 72.0 * sin(2.0*M) ;
        
        double L = PIx2 * frac(0.7859453 + M/PIx2 + (6191.2*t+DL)/1296000.0) ;
        
        double SL = sin(L) ;
        double X  = cos(L) ;
        // Rotates ecliptic coordinates to equatorial ones with the obliquity's sine and cosine;
        // RHO is the cosine of the declination.
        double Y  = COS_EPS * SL ;
        double Z  = SIN_EPS * SL ;
        double RHO = sqrt(1.0-(Z*Z)) ;
        double dec = RAD_TO_DEG * atan(Z/RHO) ;
        // Half-angle form: RA = 2·atan(Y / (X + RHO)) in radians, which times 12/π gives hours, so
        // 48/(2π); a negative value is moved into 0..24.
        double ra  = 48.0/PIx2 * atan(Y/(X+RHO)) ;
        if (ra < 0.)
            ra += 24 ;
        
        return new RaDec(ra, dec) ;
    }

    /**
     * Low-precision moon position from t: periodic terms in arcseconds are summed, then divided by
     * MOON_ARC (arcseconds per radian) to give radians. L0 stays in revolutions, to match DL /
     * 1296000 in the longitude line.
     */
    private static RaDec minimoon(double t) {
        // Compute Moon's position
        double L0 = frac(0.606433 + 1336.855225 * t);          // mean longitude of moon
        double L  = PIx2 * frac(0.374897 + 1325.55241 * t);      // mean anomaly of Moon
        double LS = PIx2 * frac(0.993133 +   99.997361 * t);     // mean anomaly of Sun
        double D  = PIx2 * frac(0.827361 + 1236.853086 * t);     // difference in longitude of moon and sun
        double F  = PIx2 * frac(0.259086 + 1342.227825 * t);     // mean argument of latitude

        // longitude (with periodic terms)
        double DL =  22640. * sin(L);
               DL += - 4586. * sin(L - 2 * D);
               DL += + 2370. * sin(2 * D);
               DL += +  769. * sin(2 * L);
               DL += -  668. * sin(LS);
               DL += -  412. * sin(2 * F);
               DL += -  212. * sin(2 * L - 2 * D);
               DL += -  206. * sin(L + LS - 2 * D);
               DL += +  192. * sin(2 * D + L);
               DL += -  165. * sin(LS - 2 * D);
               DL += -  125. * sin(D);
               DL += -  110. * sin(L + LS);
               DL += +  148. * sin(L - LS);
               DL += -   55. * sin(2 * F - 2 * D);

        // add other terms
        double S = F + (DL + 412. * sin(2 * F) + 541. * sin(LS)) / MOON_ARC ;

        // calculate H (another longitude like quantity)
        double H = F-2 * D ;
        // compute Moon's ecliptic latitude terms
        double N =  - 526. * sin(H);
               N += +  44. * sin(L + H);
               N += -  31. * sin(-L + H);
               N += -  23. * sin(LS + H);
               N += +  11. * sin(-LS + H);
               N += -  25. * sin(-2 * L + F);
               N += +  21. * sin(-L + F);

        double L_moon = PIx2 * frac( L0 + DL / 1296000 );             // ecl longitude (rad)
        double B_moon = ( 18520. * sin(S) + N ) / MOON_ARC;           // ecl latitude (rad)

        // convert latitude/longitude to x/y
        double CB    = cos(B_moon);
        double X     = CB * cos(L_moon);
        double V     = CB * sin(L_moon);
        double W     = sin(B_moon);

        // correct for obliquity of ecliptic
        double Y = COS_EPS * V - SIN_EPS * W ;
        double Z = SIN_EPS * V + COS_EPS * W ;

        // convert to right ascension and declination
        double RHO   = sqrt(1.0 - Z * Z);
        double dec   = RAD_TO_DEG * atan(Z / RHO) ;
        double ra   = (48.0 / PIx2) * atan(Y / (X + RHO)) ;
        if (ra < 0.) {
            ra += 24 ;
        }

        return new RaDec(ra, dec) ;
    }

    /**
     * ra in hours, 0..24; dec in degrees.
     */
    private static class RaDec {
        final double ra ;
        final double dec ;

        private RaDec(double ra, double dec) {
            this.ra = ra ;
            this.dec = dec ;
        }

    }
    
    /**
     * nz counts roots within -1..1; ye is the parabola's value at its extremum, which decides the
     * rise and set order.
     */
    private static class Quad {
        final int nz ;
        final double z1 ;
        final double z2 ;
        final double ye ;

        private Quad(int nz, double z1, double z2, double xe, double ye) {
            this.nz = nz ;
            this.z1 = z1 ;
            this.z2 = z2 ;
            this.ye = ye ;
        }
    }

    /**
     * Fits y = a·x² + b·x + c through (-1, ym), (0, yz), (1, yp). For ym -0.1, yz 0.05, yp 0.1
     * this gives a = -0.05, b = 0.1, c = 0.05, discriminant 0.02 and roots -0.414 and 2.414, so nz
     * is 1 and the crossing is 0.414 h before the centre hour.
     */
    private static Quad quad(double ym, double yz, double yp)
    {
        int nz = 0 ;

        double a  = 0.5 * (ym + yp) - yz;
        double b  = 0.5 * (yp - ym);
        double c = yz;

        double xe = -b / (2 * a);
        double ye = (a * xe + b) * xe + c;

        double dis = b * b - 4.0 * a * c ;
        double z1 = xe ;
        double z2 = xe ;

        if ( 0 < dis )
        {
            // Half the root spacing, sqrt(dis) / (2|a|), so z1 is always the smaller root.
            double dx  = 0.5 * sqrt(dis) / abs(a);
            z1  = xe - dx;
            z2  = xe + dx;
            if ( abs(z1) <= 1.0 ) //# only count roots in interval
                ++nz ;
            if ( abs(z2) <= 1.0 )
                ++nz ;

            // If only z2 is in range, it is moved to z1, because callers read z1 when nz is 1.
            if ( z1 < -1.0 )
                z1 = z2;
        }

        return new Quad(nz, z1, z2, xe, ye) ;
    }

    /**
     * Returns local mean sidereal time in hours: Greenwich time in degrees from a polynomial in
     * days and centuries since J2000, normalised to 0..360, plus east-positive longitude, all
     * divided by 15. The sum is not wrapped to 0..24; the cosine that uses it does not need that.
     */
    private static double local_sidereal_time(double mjd, double glong)
    {
        double d = mjd - 51544.5 ; // days since the year 2000 epoch
        double t = d / 36525.0   ; // centuries

        double gmst =          280.46061837  ; // gmst at the epoch
        gmst         += 360.98564736629*d ; // per jd
        gmst         +=   0.000387933  *t*t ; //
        gmst         -=         t*t*t / 38710000.0 ;
        gmst = angle360(gmst) ; // new time must be normalized over 360

        double lmst = gmst/15.0 + glong/15.0 ;
        return lmst ;
    }

    private static DayTime createDayTime(int year, int month, int day, Double ohod, int tzmin) {
        DayTime odt = null ;
        if (null != ohod) {
            // Rounds to the nearest minute and caps at 1439, so 23.995 h gives 1439.7, rounds to
            // 1440 and is held at 23:59; values past 24 from the last window are held there too.
            int mod = (int)Math.min(1439l, Math.round(ohod * 60.0)) ;
            int hod = mod / 60 ;
            int moh = mod - hod*60 ;
            odt = new DayTime(year, month, day, hod, moh, tzmin) ;
        }
        return odt ; 
    }

    // Lunar phase angle in degrees: the moon's ecliptic position relative to the sun's, where 0 is new and 180 is full.
    private static double lunarPhase(double julian) {
        // Days from LUNAR_JULIAN_ORIGIN, the epoch both position formulas count from.
        double julianRel = julian - LUNAR_JULIAN_ORIGIN ;
        
        double sunPositionDeg       = sunPosition(julianRel) ; 
        double lunarPositionDeg     = lunarPosition(julianRel,sunPositionDeg) ;
        double lunarPhaseDeg        = positive(lunarPositionDeg-sunPositionDeg) ;
        
        return lunarPhaseDeg ;
    }
    
    // sunPosition :: ecliptic longitude of the sun in degrees
    private static double sunPosition(double julianRel) {
        // Mean anomaly in degrees, made positive and converted to radians as the start for
        // Kepler's equation.
        double      xRad  = positive( mod360( 0.9856473320990837*julianRel ) - 3.762863 ) * DEG_TO_RAD ;

        // eRad :: solved iteratively (Newton's method on Kepler's equation)
        double      eRad = xRad ;
        
        boolean     done = false ;
        // Newton's method on E - e·sin E = M with e = 0.016718; stops once the residual is below
        // 1e-12 or after 101 tries.
        for (int limiter=100 ; (!done) && (0<=limiter) ; --limiter) {
            double dlop =  eRad - 0.016718*sin(eRad) - xRad ;
            double deltaERad = dlop / ( 1 - 0.016718 * cos( eRad ) ) ;
            eRad = eRad - deltaERad ;
            done = 1e-12 > abs(dlop) ;
        }
        
        // True anomaly from tan(ν/2) = sqrt((1+e)/(1-e))·tan(E/2); 1.01686011182 is that square
        // root for e = 0.016718. A fixed offset then turns it into longitude.
        double xLong = Math.atan( 1.01686011182 * Math.tan(eRad/2) ) ;
        double sdis = xLong * RAD_TO_DEG * 2 ;
        double sposDeg = mod360( sdis + 282.596403 ) ;
        
        return  sposDeg ;
    }

    /**
     * Starts from the moon's mean longitude and mean anomaly, then adds periodic corrections in
     * turn. ev and ae also shift mmDeg before ec is computed from it, so the order of steps
     * changes the result. The result is not wrapped to 0..360.
     */
    private static double lunarPosition(double julianRel, double sunPosDeg) {
        double msDeg = positive( 0.985647332099 * julianRel - 3.762863 ) ;

        double posDeg = positive( mod360( 13.176396 * julianRel + 64.975464 ) ) ;

        double mmDeg = mod360( posDeg - 0.1114041 * julianRel - 349.383063 ) ;

        double l = 2 * ( posDeg - sunPosDeg ) - mmDeg ;

        double ev = 1.2739 * sin( DEG_TO_RAD * l ) ;

        double ae = 0.1858 * sin( DEG_TO_RAD * msDeg ) ;

        mmDeg = mmDeg + (ev - ae - (0.37*sin(DEG_TO_RAD * msDeg)));

        double ec = 6.2886 * sin( DEG_TO_RAD * mmDeg ) ;

        posDeg = posDeg + (ev + ec - ae + ( 0.214 * sin( 2* DEG_TO_RAD * mmDeg ) ));

        posDeg = posDeg + 0.6583*sin(2*DEG_TO_RAD*(posDeg-sunPosDeg));

        return  posDeg ;
    }

    /**
     * Adds 360 only once, so input below -360 stays negative.
     */
    private static double positive(double pos) {
        if (pos < 0)
            pos += 360 ;
        return pos ;
    }
    private static double mod360(double pos) {
        // The cast truncates toward zero, so the sign is kept: 725 gives 5, but -30 stays -30.
        int ip = (int)(pos/360) ;
        return pos - (ip*360.0) ;
    }

    /**
     * Normalize an angle in degrees to the range 0..360
     *
     * x:real //  angle in degrees
     * -> y:real //  normalized angle
     */
    private static double angle360(double x) {
        // -30 gives b = -0.0833 and ipart 0, so a = -30, which moves up to 330.
        double b = x/360.0 ;
        double a = 360.0 * ( b - ipart(b) ) ;
        if ( 0. > a )
            a += 360. ;
        return a ;
    }

    private static double ipart(double x) {
        return x > 0.0 ? Math.floor(x) : Math.ceil(x);
    }

    /**
     * Fractional part in 0..1: -0.25 gives 0.75.
     */
    private static double frac(double x)
    {
        double a = x - Math.floor(x) ;
        if ( a < 0 )
            a = a+1.0 ;
        return a ;
    }

    private static double altitudeDeg(double elMetres, double bodyAltDeg) {
        // Lowers the threshold by 0.0347·√metres degrees for elevations of 1 m or more: at 100 m,
        // 0.347°, so the sun's -0.833° becomes about -1.18°.
        if (!(elMetres < 1.)) {
            double elDeg = .0347 * Math.sqrt(elMetres) ;
            bodyAltDeg -= elDeg ;
        }
        return bodyAltDeg ;
    }

    /**
     * Calendar date to Julian date, with January and February counted as months 13 and 14 of the
     * year before, and the Gregorian correction after 15 October 1582. For 2000-01-01 at noon (day
     * 1.5): y 1999, m 13, ja -13, b 730134, c 428, total 2451545.0.
     */
    private static double julian(int year, int month, double day) {
        int ja = 0 ;
        int y = year ;
        int m = month ;

        if (month<3) {
            --y;
            m += 12;
        }
        if ((y>1582) || (y==1582 && m>10) || (y==1582 && m==10 && day>15)) {
            int a = y / 100;
            ja = 2 - a + (a / 4);
        }

        int b =  (int)(365.25 * y);
        int c =  (int)(30.6001 * (m+1));
        return ja + b + c + day + 1720994.5;
    }



    /**
     * Taking this from a Julian date gives the Modified Julian Date that sin_altitude and
     * local_sidereal_time expect.
     */
    private final static double ROTATIONAL_JULIAN_ORIGIN        = 2400000.5 ;
    private final static double LUNAR_JULIAN_ORIGIN             = 2444238.5 ;
    /**
     * Arcseconds per radian.
     */
    private final static double MOON_ARC                        = 206264.8062 ;
    private final static double DAYS_PER_YEAR                   = 365.2422 ;
    private final static double LUNAR_BILINEAR_STEP_DAYS        = 1.0 ;
    private final static double DEG_TO_RAD                      = PI / 180.;
    private final static double PIx2                            = (2.0 * PI) ;
    private final static double RAD_TO_DEG                      = 180.0 / PI ;
    private final static double SMALL_FLOAT                     = 1e-12;
    /**
     * Sine and cosine of the obliquity of the ecliptic, about 23.44°.
     */
    private final static double SIN_EPS                         = 0.39778 ;
    private final static double COS_EPS                         = 0.91748 ;
    private final static double ALTITUDE_MOON_DEG                                   = 0.133 ;
    private final static double ALTITUDE_SOLAR_UPPERLIMB_SIMPLE_REFRACTION_DEG      = -0.833 ;
    /**
     * Twilight thresholds lie below the horizon, so each twilight starts earlier and ends later
     * than sunrise and sunset.
     */
    private final static double ALTITUDE_SOLAR_CIVIL_TWILIGHT_DEG                   = -6.0 ;
    private final static double ALTITUDE_SOLAR_NAUTICAL_TWILIGHT_DEG                = -12.0 ;
    private final static double ALTITUDE_SOLAR_ASTRONOMICAL_TWILIGHT_DEG            = -18.0 ;
}
