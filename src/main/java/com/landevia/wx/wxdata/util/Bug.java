/*
 * Reports from major and minor, with or without a throwable, all go through logBug, which tags
 * each one with its category and a name for the reporter. Both DAOs are static and shared across
 * the process, and SysoutBugDao keeps every report in memory. Any failure while logging is
 * rethrown unchecked, so reporting can itself throw to the caller.
 */
package com.landevia.wx.wxdata.util;

import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static entry point for problem reports. logBug writes each report twice to sysoutDao, once in
 * full and once in its analytics form, stores the full form in bugDao once one is set, then sends
 * it to analytics tracking.
 */
public class Bug {
    /**
     * Stays null until setBugDao is called, and logBug skips it while null.
     */
    public static BugDao bugDao;

    public static BugDao sysoutDao = new SysoutBugDao();

    public static void setBugDao(BugDao b) {
        bugDao = b;
    }

    public static void major(Object from, Throwable throwable, String... text) {
        logBug("MAJOR", from, throwable, text);
    }

    public static void minor(Object from, Throwable throwable, String... text) {
        logBug("MINOR", from, throwable, text);
    }

    public static void major(Object from, String... text) {
        Bug.major(from, (Throwable)null, text);
    }

    public static void minor(Object from, String... text) {
        Bug.minor(from, (Throwable)null, text);
    }

    private static void logBug(String category, Object from, Throwable throwable, String... text) {
        // Declared before the try so the catch message can still name the reporter.
        String className = "";
        try {
            boolean hasThrowable = throwable != null;
            if (from != null) {
                // A String reporter is used verbatim as the name, other objects give their simple
                // class name, and null leaves the name empty.
                if ( from instanceof  String) {
                    className = (String)from;
                } else {
                    className = from.getClass().getSimpleName();
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(category + ": ");
            sb.append(className + ":");
            for (String t : text) {
                sb.append(t + "\n");
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(sb.toString().getBytes());
            // The stack trace is printed after the text lines, so the stored form reads message
            // first.
            if (hasThrowable) {
                throwable.printStackTrace(new PrintStream(b));
            }
            String s = b.toString();
            sysoutDao.saveBug(s);
            if (bugDao != null) {
                bugDao.saveBug(s);
            }

            sb = new StringBuilder();

            // The analytics form has no category prefix. Each text is passed through
            // Utl.stripCharGA and joined by spaces, and the word exception is used when no text
            // was given.
            sb.append(className + ":");
            for (String t : text) {
                sb.append(Utl.stripCharGA(t) + " ");
            }
            if (text.length==0)
                sb.append("exception");
            String gaLabel="";
            if (hasThrowable) {
                gaLabel = stackTraceOneLine(throwable);

            }
            String gaCategory="BUG-" + category;
            sysoutDao.saveBug(gaCategory + "\n" + sb.toString() + "\n" + gaLabel);
            // Sends the category, the joined text and the stack-trace label to Utl.track with 0 as
            // the last argument, then asks the tracker to dispatch.
            Utl.track(gaCategory, sb.toString(), gaLabel, 0);
            EasyTracker.getTracker().dispatch();

        } catch (Throwable e) {
            // Any throwable here, including one from a DAO or the tracker, is wrapped with its
            // cause kept.
            throw new RuntimeException("Could not log bug for class " + className + ":"
                    + Arrays.toString(text) + " an exception prevented this error from being logged:" + e.getMessage(), e);
        }
    }

    /**
     * Gives the whole printed trace, not one line, after Utl.stripCharGA, and a null throwable
     * gives stripped empty output.
     */
    private static String stackTraceOneLine(Throwable throwable) {
        ByteArrayOutputStream b=new ByteArrayOutputStream();
        if (throwable!=null)
            throwable.printStackTrace(new PrintStream(b));
        return Utl.stripCharGA(b.toString());
    }

    private static String extractExceptionInfo(Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        String top = "";
        // Needs at least two frames, so a one-frame trace gives an empty location and a result
        // such as ":java.lang.Exception: msg". With two frames the result reads like
        // "Foo.java:42:java.lang.Exception: msg".
        if (trace.length > 1) {
            top = trace[0].getFileName() + ":" + trace[0].getLineNumber();
        }
        return top + ":" + throwable.toString();
    }

    /**
     * In-memory store that keeps every report for the life of the process and echoes it through
     * L.err when error logging is on.
     */
    private static class SysoutBugDao implements BugDao {
        List<String> bugs=new ArrayList<String>();
        public void saveBug(String data) {
            bugs.add(data);
            if (L.err())
                L.err(data);
        }

        @Override
        public List<String> listBugsDescending() {
            // Copies before reversing so the stored list keeps insertion order and the result
            // shows the newest report first.
            List<String> slist = new ArrayList<String>(bugs);
            Collections.reverse(slist);
            return slist;
        }
    }
}
