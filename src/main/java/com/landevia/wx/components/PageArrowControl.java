/*
 * Drives the arrows of the page shown by a ViewPager. The arrows fade out while the pager scrolls,
 * and they fade back in once it settles or new forecast data arrives. Selecting a page marks that
 * page visible and every other page inactive.
 */
package com.landevia.wx.components;

import android.support.v4.view.ViewPager;

import com.landevia.wx.db.ForecastResult;
import com.landevia.wx.db.ForecastResultListener;

import java.util.List;

public class PageArrowControl implements ViewPager.OnPageChangeListener, ForecastResultListener {

	/**
	 * Indexed by pager position, so the list order must match the pager's pages, and a current
	 * item outside the list makes pages.get fail.
	 */
	private List<UI> pages;
	private ViewPager viewPager;
	
	public PageArrowControl(List<UI> pages, ViewPager viewPager) {
		this.pages = pages;
		this.viewPager = viewPager;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			pages.get(viewPager.getCurrentItem()).fadeInArrows();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		pages.get(viewPager.getCurrentItem()).fadeOutArrows();
	}

	@Override
	public void onPageSelected(int position) {
        for (int i=0; i< pages.size(); i++) {
        	if (i == position)
        		pages.get(position).notifyVisible();
        	else
        		pages.get(i).setPageInactive();
        }
	}

	@Override
	public void notifyForecastReceived(ForecastResult r) {
		pages.get(viewPager.getCurrentItem()).fadeInArrows();
	}

	@Override
	public void notifyForecastFetchBusy() {
	}

	@Override
	public void notifyForecastFetchDone() {
	}
}
