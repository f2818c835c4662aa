/*
 * Shows webcams near the saved weather location as a grid of thumbnails. The page loads the first
 * time it is visible, either at construction or on notifyVisible. WebcamRequestLoader fetches
 * nearby webcams, and its result fills an ImageAdapter on the grid inside mainView. Each cell
 * shows title and age, loads its thumbnail with WebcamThumbnailViewUpdater, and opens
 * WebcamDisplayActivity through the parent activity when tapped. preferences, mainView, vi and
 * parent are used here but declared in UI.
 */
package com.landevia.wx.webcams;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.wx.R;
import com.landevia.wx.components.UI;
import com.landevia.wx.geonames.GeonamesPlace;
import com.landevia.wx.webcams.WebcamResponse.Webcam;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.MyAsyncTask;
import com.landevia.wx.wxdata.util.Utl;

import java.net.URL;

public class WebcamPage extends UI {

	/**
	 * Guards init so the webcam request is sent at most once per page, however often it becomes
	 * visible.
	 */
	private boolean initCalled;
	
	public WebcamPage(Activity parent, String name, int viewId) {
		super(parent, viewId);
		// A page visible at construction loads at once; otherwise loading waits for notifyVisible.
		if (isVisible()){
			init();
		}
	}
	
	@Override
	public void notifyVisible() {
		super.notifyVisible();
		init();
	}

	private void init() {
		if (!initCalled) {
			// Set before starting the task, so a failure to start is logged once and not retried
			// on later visibility.
			initCalled = true;
			try {
				new WebcamRequestLoader().execute(preferences.getWxLocation().location);
			} catch (Throwable t) {
				Bug.major(this, t);
			}
		}
	}
	
	class WebcamRequestLoader extends MyAsyncTask<GeonamesPlace, Void, WebcamResponse> {

		@Override
		protected WebcamResponse doInBackground(GeonamesPlace... location) {
			WebcamResponse response;
			try {
				// Reads only location[0]; errors of any kind become a null result for
				// onPostExecute.
				response = new WebcamApi().findNearby(location[0].lat, location[0].lng);
			} catch (Throwable e) {
				Bug.major(this, e, "WebcamApi error");
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(WebcamResponse result) {
			if (result != null) {
				ImageAdapter imageAdapter = new ImageAdapter();
				imageAdapter.setResponse(result);
				// The grid is looked up in the page's own view, not the activity's content view.
				GridView thumbnailGrid = (GridView)mainView.findViewById(R.id.webcamGridView);
				thumbnailGrid.setAdapter(imageAdapter);
				if (L.dbg()){
					L.dbg("finished webcam download notifying adapter of " + result);
				}
			} else {
				Bug.major(this, "WebcampApi response was null");
			}
		}

	}

	/**
	 * Static, keeping only the target view and webcam rather than a reference to the page.
	 */
	static class WebcamThumbnailViewUpdater extends MyAsyncTask<Void, Void, Bitmap> {

		ImageView view;
		Webcam w;

		public WebcamThumbnailViewUpdater(ImageView view, Webcam w) {
			this.view = view;
			this.w = w;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				if (w == null) {
					Bug.major(this, "Webcam was null/empty:" + w);
					return null;
				} else {
					try {
						if (L.dbg()) {
							L.dbg("Downloading image: " + w.daylight_thumbnail_url);
						}
						return Utl.downloadImage(new URL(w.thumbnail_url));
					} catch (Throwable t) {
						Bug.minor(this, t, "Could not download thumbnail: " + w.thumbnail_url);
						return null;
					}
				}
			} catch (Throwable t) {
				Bug.minor(this, t, "Error getting thumbnails");
			}
			return null; // nothing to do, don't care.
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				view.setImageBitmap(result);
				if (L.dbg()){
					L.dbg("updated view with url"+ w);
				}
			} else {
				Bug.minor(this, "result was null for webcam:" + w);
			}
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private WebcamResponse response;

		@Override
		public int getCount() {
			// Zero when no response is set or it carries no webcam array.
			return getWebCams() != null ? getWebCams().length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not exposed; the grid only uses getCount and getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parentView) {
			// Each call inflates a fresh cell with the inherited inflater vi and starts its own
			// thumbnail download.
			View v = vi.inflate(R.layout.webcams_thumbnail, null);
			final Webcam w = getWebcam(position);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(parent.getBaseContext(), WebcamDisplayActivity.class);
					intent.putExtra(WebcamDisplayActivity.URL, w.preview_url);
					parent.startActivity(intent);
				}
			});
			TextView titleTextView = (TextView) v.findViewById(R.id.webcamThumbnailTitleTextView);
			titleTextView.setText(w.title);
			TextView ageTextView = (TextView) v.findViewById(R.id.webcamThumbnailAgeTextView);
			// The age text comes from getValidity, which falls back to UtcDate.create(0) when
			// last_update is missing or not a number.
			ageTextView.setText(w.getValidity().formatDuration() + " ago");
			ImageView iv = (ImageView) v.findViewById(R.id.webcamThumbnailImageView);
			new WebcamThumbnailViewUpdater(iv, w).execute();
			return v;
		}

		public Webcam getWebcam(int n) {
			Webcam[] wc = getWebCams();
			// Null for an index at or past the end, or when there is no array.
			return wc != null && n < wc.length ? wc[n] : null;
		}

		private Webcam[] getWebCams() {
			return response != null ? response.getWebCams() : null;
		}

		public void setResponse(WebcamResponse response) {
			this.response = response;
		}
	}

}
