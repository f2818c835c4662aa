/*
 * Declares an empty class with no fields or methods.
 */
package com.landevia.wx.wxdata.taf;

public class TafPeriod 
{
}
