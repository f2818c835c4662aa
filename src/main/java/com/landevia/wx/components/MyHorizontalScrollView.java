package com.landevia.wx.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.landevia.wx.wxdata.util.L;

/**
 * Horizontal scroll view that hands a swipe to a linked ViewPager once its content is already
 * scrolled to the edge in that direction.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private ViewPager viewPager;
    private boolean viewPagerTriggered;
    float oldX;
    public MyHorizontalScrollView(Context context) {
        super(context);
    }
    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
	public boolean onTouchEvent(MotionEvent ev){
	    int action= ev.getActionMasked();
	    if (L.dbg()) L.dbg("MyHzScroll onTouchEvent: " + String.format("0x%08x",action) + ev);
	    return super.onTouchEvent(ev);
	}

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
	    int action= ev.getActionMasked();
	    boolean triggered=false;
	    if (L.dbg()) L.dbg("MyHzScroll - onInterceptTouchEvent: "
	    		+ String.format("0x%08x",action) + " "  + ev );
	    /*
	     * We're trying to decide if an action event should be processed by the hsv or
	     * by the parent viewpager. Depends on what the hsv contents view size is, where
	     * the scroll pos is at finger down, and which way we are sliding
	     */
	    if (action == MotionEvent.ACTION_DOWN) {
	    	// Keeps the parent pager from taking the gesture at finger down, so this view decides
	    	// on the following moves.
	    	getParent().requestDisallowInterceptTouchEvent(true);
	    	oldX = ev.getX();
	    	// Reset for each gesture so the pager can be stepped once again.
	    	viewPagerTriggered = false;
	    }
	    else if (action==MotionEvent.ACTION_MOVE || action==MotionEvent.ACTION_CANCEL) {
			// Measured from finger down, not the last move; negative means the finger moves left.
			float dx = ev.getX() - oldX;
	    	// Requires the content child to be present.
	    	View child = this.getChildAt(0);
	    	int contentWidth = child.getWidth();
	    	int viewWidth = getWidth();
	    	if (contentWidth > viewWidth) {
	    		// Content is wider than the view: only hand over to the viewpager at the edges
	    		int scrollX = this.getScrollX();
	    		// Right edge reached, e.g. scrollX 400 + width 600 >= content width 1000.
	    		if (dx < 0 && scrollX + viewWidth >= contentWidth) {
	    			// Swipe RIGHT, if hsv is full right => trigger viewpager
	    			triggered = true;
	    			triggerViewPagerRight();
	    		}
	    		else if (dx > 0 && scrollX <= 0) {
	    			// Swipe LEFT, if hsv is full left => trigger viewpager
	    			triggered = true;
	    			triggerViewPagerLeft();
	    		}
	    	}
	    	else {
	    		// Content fits, nothing to scroll: it is at both edges, so any swipe goes to the viewpager
	    		if (L.dbg()) L.dbg("MyHzScroll - cannot scroll in desired direction");
	    		if (dx < 0) {
	    			triggered = true;
	    			triggerViewPagerRight();
	    		}
	    		else if (dx > 0) {
	    			triggered = true;
	    			triggerViewPagerLeft();
	    		}
	    	}
	    }
	    // Returning true takes over the rest of the gesture, even when no pager is linked.
	    return triggered || super.onInterceptTouchEvent(ev);
	}

    // Steps the pager at most once per touch gesture
    private void triggerViewPagerLeft() {
    	if (!viewPagerTriggered && viewPager != null) {
    		int from = viewPager.getCurrentItem();
    		int cur = from;
    		// Clamped at the first page.
    		if (cur>0)
    			cur--;
    		viewPager.setCurrentItem(cur);
    		if (L.dbg()) L.dbg("MyHzScroll - triggered left page from: "
    				+ from + " to " + cur);
    	}
    	// Set even when nothing was stepped, so later moves in the same gesture do nothing.
    	viewPagerTriggered = true;
    }

    // Steps the pager at most once per touch gesture
    private void triggerViewPagerRight() {
    	if (!viewPagerTriggered && viewPager != null) {
    		int from = viewPager.getCurrentItem();
    		int cur = from;
    		// Last index comes from the adapter count when an adapter is set, else from the child
    		// count.
    		int last = viewPager.getAdapter() != null
    				? viewPager.getAdapter().getCount()-1
    				: viewPager.getChildCount()-1;
    		if (cur < last)
    			cur++;
    		viewPager.setCurrentItem(cur);
    		if (L.dbg()) L.dbg("MyHzScroll - triggered right page from: "
    				+ from + " to " + cur);
    	}
    	viewPagerTriggered = true;
    }

	/**
	 * Until this is called, edge swipes are intercepted but no page changes.
	 */
	public void linkPagerToScrollEvents(ViewPager pager) {
		viewPager = pager;
	}

}
