/*
 * Base for one pager page that holds the page's root view, the newest forecast result it was
 * given, a visible flag, and the two arrow views found in that root. Showing arrows takes two
 * steps: setLeftArrowVisible and setRightArrowVisible only record whether an arrow may show, and
 * fadeInArrows later acts on those flags. fadeOutArrows and setPageInactive hide the arrows. Both
 * constructors end in init, which builds the fade animations before looking up the arrows.
 */
package com.landevia.wx.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.landevia.wx.R;
import com.landevia.wx.db.ForecastResult;
import com.landevia.wx.db.ForecastResultListener;
import com.landevia.wx.preferences.WxAppPreferences;

public class UI implements ForecastResultListener, Page {

	protected LayoutInflater vi;
	protected WxAppPreferences preferences;

	/**
	 * Permission flags read by fadeInArrows; setting them does not change the arrow views
	 * themselves.
	 */
	private boolean leftArrowVisible;
	private boolean rightArrowVisible;
	private View pageLeftArrow;
	private View pageRightArrow;
	private boolean visible;
	protected View mainView;
	protected Activity parent;
    private Animation fadeArrowsIn;
    private Animation fadeArrowsOut;
    private ForecastResult latestForecastResult;
	
	public UI(Activity parent, int viewId) {
		this.parent = parent;
	    vi = (LayoutInflater)parent.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must attach getView() to a container itself.
		mainView = vi.inflate(viewId, null);		
		init(parent, mainView);
	}
	
	public UI(Activity parent, View view) {
		this.parent = parent;
		mainView = view;		
		vi = (LayoutInflater)parent.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init(parent, view);
	}

	private void init(Activity parent, View mainView) {
		preferences =  new WxAppPreferences(parent);
		// Fade out runs 300 ms and fade in 1600 ms, so arrows vanish quickly when a scroll starts
		// and return slowly.
		fadeArrowsOut = AnimationUtils.loadAnimation(parent, android.R.anim.fade_out);
		
		fadeArrowsOut.setDuration(300);
		fadeArrowsIn = AnimationUtils.loadAnimation(parent, android.R.anim.fade_in);
		fadeArrowsIn.setDuration(1600);

		initPagerArrows(mainView);
	}

	public View getView() {
		return mainView;
	}
	
	public void notifyForecastReceived(ForecastResult wxData) {
		this.latestForecastResult = wxData;
	}

	public void notifyVisible() {
		visible = true;
	}

	public void notifyInVisible() {
		visible = false;
	}

	public boolean isVisible() {
		return visible;
	}
	
	public boolean hasWxData() {
		return latestForecastResult != null;
	}

	public ForecastResult getForecastResult() {
		return latestForecastResult;
	}

	/**
	 * Looks up the page arrow views in the given content view.
	 */
	public void initPagerArrows(View contentView) {
		// A null view, or a layout without these ids, leaves the arrows null; the fade and hide
		// methods check for null before touching them.
		if (contentView != null) {
			pageRightArrow = contentView.findViewById(R.id.pageRightArrow);
			pageLeftArrow = contentView.findViewById(R.id.pageLeftArrow);
		}
	}

	public View getLeftArrow() {
		return pageLeftArrow;
	}
	
	public View getRightArrow() {
		return pageRightArrow;
	}

	public void setLeftArrowVisible(boolean visible) {
		leftArrowVisible = visible;
	}
	
	public void setRightArrowVisible(boolean visible) {
		rightArrowVisible = visible;
	}

	public void fadeOutArrows() {
		View leftArrow = getLeftArrow();
		// Only arrows that are still VISIBLE are animated, so the repeated calls made during a
		// pager scroll start the fade once instead of restarting it.
		if (leftArrow != null && leftArrow.getVisibility() == View.VISIBLE) {
			leftArrow.startAnimation(fadeArrowsOut);
			leftArrow.setVisibility(View.INVISIBLE);
		}
		View rightArrow = getRightArrow();
		if (rightArrow != null && rightArrow.getVisibility() == View.VISIBLE) {
			rightArrow.startAnimation(fadeArrowsOut);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}

	public void fadeInArrows(){
		View leftArrow = getLeftArrow();
		// An arrow is shown only if its flag was set, whatever its current visibility.
		if (leftArrow != null && leftArrowVisible) {
			leftArrow.startAnimation(fadeArrowsIn);
			leftArrow.setVisibility(View.VISIBLE);
		}
		View rightArrow = getRightArrow();
		if (rightArrow != null && rightArrowVisible) {
			rightArrow.startAnimation(fadeArrowsIn);
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	public void setPageInactive() {
		notifyInVisible();
		View leftArrow = getLeftArrow();
		// Hidden at once with no animation, unlike fadeOutArrows.
		if (leftArrow != null)
			leftArrow.setVisibility(View.INVISIBLE);
		View rightArrow = getRightArrow();
		if (rightArrow != null)
			rightArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void notifyForecastFetchBusy() {
	}

	@Override
	public void notifyForecastFetchDone() {
	}
}
