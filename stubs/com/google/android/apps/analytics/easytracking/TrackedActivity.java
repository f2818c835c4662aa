// Stand-in for the Google Analytics easy-tracking library: an analytics service is not rebuilt here.
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

/** A plain Activity; the real one reports each screen to the analytics service. */
public class TrackedActivity extends Activity {
}
