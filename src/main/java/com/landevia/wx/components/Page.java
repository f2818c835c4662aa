/*
 * Contract for a pager page that owns left and right arrow views, fades them in and out, and can
 * be made inactive.
 */
package com.landevia.wx.components;

import android.view.View;

public interface Page {

    void initPagerArrows(View mainView);

    void setLeftArrowVisible(boolean visible);

    void setRightArrowVisible(boolean visible);

    void fadeOutArrows();

    void fadeInArrows();

    View getLeftArrow();

    View getRightArrow();

    void setPageInactive();
}
