/*
 * Same hooks as the in-app variant, but with the initial_location_search layout, no blur flag, its
 * own category and true from isTryReallyHardToGetLocation.
 */
package com.landevia.wx.preferences;

import com.landevia.wx.R;

public class InitialLocationSearchActivity extends AbstractLocationSearchActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.initial_location_search);
    }

    @Override
    protected String getCategory() {
        return "InitialLocationSearchActivity";
    }

    @Override
    protected boolean isTryReallyHardToGetLocation() {
        return true;
    }

}
