// Stand-in for the Google Analytics easy-tracking library: an analytics service is not rebuilt here.
package com.google.android.apps.analytics.easytracking;

/** A tracker whose calls record and send nothing. */
public class EasyTracker {
  private static final EasyTracker TRACKER = new EasyTracker();

  public static EasyTracker getTracker() {
    return TRACKER;
  }

  public void trackEvent(String category, String action, String label, int value) {
  }

  public void trackPageView(String page) {
  }

  public void dispatch() {
  }
}
