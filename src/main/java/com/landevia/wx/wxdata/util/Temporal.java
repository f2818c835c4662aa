/*
 * Item with a ValidityPeriod that can be compared and tested for containing another.
 */
package com.landevia.wx.wxdata.util;

import com.landevia.wx.wxdata.weather.ValidityPeriod;

public interface Temporal extends Comparable {
    ValidityPeriod getValidity();

    boolean containsPeriod(Temporal that);
}
