/*
 * Fills the base search screen's hooks for in-app use: it blurs whatever lies behind the window,
 * shows the in_app_location_search layout, uses its own tracking category and returns false from
 * isTryReallyHardToGetLocation.
 */
package com.landevia.wx.preferences;

import android.view.WindowManager;

import com.landevia.wx.R;

public class InAppLocationSearchActivity extends AbstractLocationSearchActivity {

    @Override
    protected void setContentView() {
        // blur whatever is behind this window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setContentView(R.layout.in_app_location_search);
    }

    @Override
    protected String getCategory() {
        return "InAppLocationSearchActivity";
    }

    @Override
    protected boolean isTryReallyHardToGetLocation() {
        return false;
    }

}
