package com.landevia.wx.wxdata.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.wx.R;
import com.landevia.wx.wxdata.weather.Wind;

/**
 * These helpers create and show Android views, so call them from the UI thread.
 */
public class AndUtl {

	/**
	 * Shows an info dialogue that automatically closes when the ok button is
	 * clicked.
	 * 
	 * @return :The dialog instance.
	 */
	public static Dialog showInfoDialogue(Activity parent, String title,
			String text) {
		return showInfoDialogue(parent, title, text, null);
	}

	/**
	 * @param onClickListener
	 *            -clicklistener for the ok button. If null a default one will
	 *            be provided, which just closes the dialogue.
	 * @return :The dialog instance.
	 */
	public static Dialog showInfoDialogue(final Activity parent, String title,
			String text, View.OnClickListener onClickListener) {

		final Dialog dialog = new Dialog(parent);

		dialog.setCancelable(true);
		dialog.setTitle(title);

		LayoutInflater inflater = (LayoutInflater) parent
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.info_dialog_view, null);
		TextView tv = (TextView) layout
				.findViewById(R.id.infoErrorDialogTextView);
		tv.setText(text);

		Button b = (Button) layout.findViewById(R.id.infoDialogOkButton);
		// A supplied listener replaces the default one, so it must dismiss the dialog itself if
		// needed.
		if (onClickListener == null) {
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		} else {
			b.setOnClickListener(onClickListener);
		}

		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	public static ProgressDialog showProgressSpinner(
			ProgressDialog oldProgressBar, Activity parent) {
		// Dismissing the old spinner first avoids stacking two on screen.
		if (oldProgressBar != null && oldProgressBar.isShowing()) {
			oldProgressBar.dismiss();
		}

		ProgressDialog newProgressBar = ProgressDialog.show(parent, "", "",
				true);
		// It cannot be cancelled by the user, so callers must close it with
		// dismissProgressSpinner.
		newProgressBar.setCancelable(false);
		newProgressBar.setContentView(((LayoutInflater) parent
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.spinner, null));
		return newProgressBar;
	}

	public static void dismissProgressSpinner(ProgressDialog progressBar) {
		if (progressBar != null && progressBar.isShowing()) {
			// Exceptions from dismiss are ignored, so tearing down a spinner never breaks the
			// caller.
			try {
				progressBar.dismiss();
			} catch (Exception e) {
				
			}
		}
	}

	public static void setWindArrow(Context parent, ImageView windDirView,
			Wind wind) {
		Bitmap windDirImage;
		// wind and its speed must be non-null. Speeds of 3 kt or less show the calm image.
		if (wind.getWindSpeedKt().intValue() <= 3) {
			// Light wind: show the calm image instead of a direction arrow
			windDirImage = BitmapFactory.decodeResource(parent.getResources(),
					R.drawable.wind_arrow_calm);
		} else {
			Bitmap windArrow = BitmapFactory.decodeResource(parent.getResources(),
					R.drawable.wind_arrow_n);
			Integer windDirDeg = wind.getWindDirDeg();
			// A null direction is drawn as 0.
			windDirImage = rotate(windArrow, windDirDeg == null ? 0 : windDirDeg);
		}

		if (windDirImage != null) {
			windDirView.setImageBitmap(windDirImage);
		}
	}

	/**
	 * Rotates an image
	 * 
	 * @param b
	 *            is the bitmap to be rotated
	 * @param degrees
	 *            is the number of degrees to rotate
	 * @return the rotated image
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (b != null) {
			// Convert from wind direction to wind arrow direction
			degrees += 180;

			Matrix mtx = new Matrix();
			mtx.setRotate(degrees, b.getWidth() / 2.0f, b.getHeight() / 2.0f);
			Bitmap newBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					b.getHeight(), mtx, true);
			// createBitmap may return the source itself. The source is recycled only when a
			// new bitmap was made, and callers must not reuse it afterwards.
			if (b != newBitmap) {
				b.recycle();
				b = newBitmap;
			}
		}

		return b;
	}
}
