/*
 * Level-gated console logging: a message prints to System.out with its prefix only when the static
 * logLevel is at least that message's level. logLevel starts at ERROR (1) and nothing in this
 * class changes it, so only err prints. The boolean checks let callers skip building messages.
 */
package com.landevia.wx.wxdata.util;

public class L {
    private static int TRACE=4;
    private static int DEBUG=3;
    private static int INFO=2;
    private static int ERROR=1;
    private static int logLevel=ERROR;

    public static void trace(String s) {
        if (trace())
            System.out.println("TRACE:" + s);
    }

    public static void dbg(String s) {
        if (dbg())
            System.out.println("DEBUG:" + s);
    }

    public static void inf(String s) {
        if (inf())
            System.out.println("INFO :" + s);
    }

    public static void err(String s) {
        if (err())
            System.out.println("ERROR:" + s);
    }

    public static boolean trace() {
        return logLevel>=TRACE;
    }

    public static boolean dbg() {
        return logLevel>=DEBUG;
    }

    public static boolean inf() {
        return logLevel>=INFO;
    }

    public static boolean err() {
        return logLevel>=ERROR;
    }
}
