/*
 * Records the wall-clock millisecond time at construction, and spaces builds a string of '>'
 * characters, one for each level of the shared static indent.
 */
package com.landevia.wx.wxdata.util;

public class PerfTimer {
    private String taskName;
    private long start;
    private static int indent=0;

    public PerfTimer(String taskName) {
        start=System.currentTimeMillis();
    }

    private static String spaces(int level) {
        StringBuffer sb=new StringBuffer();
        for (int x=0;x<indent;x++)
            sb.append('>');
        return sb.toString();
    }

    public void printTime() {
    }
}
