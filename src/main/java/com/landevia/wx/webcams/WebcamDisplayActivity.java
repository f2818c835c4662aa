/*
 * Shows one webcam image: the URL arrives as an intent extra under the URL key, and each onResume
 * starts a WebcamThumbnailViewUpdater. The updater downloads the bitmap and places it in the
 * detail image view. Download failures are logged and leave the image empty.
 */
package com.landevia.wx.webcams;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.landevia.wx.R;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.MyAsyncTask;
import com.landevia.wx.wxdata.util.Utl;

import java.net.URL;

public class WebcamDisplayActivity extends TrackedActivity{

	/**
	 * Intent extra key shared with the webcam list screens, which put a camera's preview_url under
	 * it.
	 */
	protected static String URL = "URL";
	private ImageView webcamDetailImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.webcams_detail);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	private void init() {
		try{
			String url = getIntent().getStringExtra(URL);
			// The view is looked up before the task starts so onPostExecute has it to fill.
			webcamDetailImageView = (ImageView)findViewById(R.id.webcamDetailImageView);
			new WebcamThumbnailViewUpdater().execute(url);
		} catch (Throwable t){
			Bug.major(this, t);
		}
	}

	
	
	class WebcamThumbnailViewUpdater extends MyAsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			try{
				// Missing params are logged and give null, which onPostExecute ignores, leaving
				// the view unchanged.
				if (params == null || params.length == 0) {
					Bug.major(this, "No url" + params);
					return null;
				} else {
					String url = params[0];
					try {
						if (L.dbg()) {
							L.dbg("Downloading image: " + url);
						}
						// The inner catch handles bad URLs and failed downloads; the outer one
						// only catches anything else thrown along the way.
						return Utl.downloadImage(new URL(url));
					} catch (Throwable t) {
						Bug.minor(this, t, "Could not download image: " + url);
						return null;
					}
				}
			} catch (Throwable t){
				Bug.minor(this, t, "Error getting thumbnails");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				webcamDetailImageView.setImageBitmap(result);
			}
		}
	}
}
