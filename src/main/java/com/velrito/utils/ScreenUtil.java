/*
 * Records the activity's display size once through setWidthAndHeightByActivity, then turns
 * fractions of that size into pixel sizes and margins. The size fields stay 0 until then, so every
 * fractional size comes out 0. setMargin is static for callers that already have pixel values.
 */
package com.velrito.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views as parts of the screen of the activity it was given.
 */
public class ScreenUtil {
	private int screenWidth;
	private int screenHeight;

	public void setWidthAndHeightByActivity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setViewLayoutParams(View view, float wPart, float hPart) {
		// Fractions are truncated: 0.5 of a 1081 px width gives 540.
		setViewLayoutParams(view, (int) (screenWidth * wPart), (int) (screenHeight * hPart));
	}

	public void setViewLayoutParams(View view, int w, int h) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = w;
		params.height = h;
		view.setLayoutParams(params);
	}

	/**
	 * part is a part of the screen width; side 1 top, 2 bottom, 3 left, 4 right.
	 */
	public void setViewLayoutMargin(View view, float part, int side) {
		setMargin(view, (int) (screenWidth * part), side);
	}

	public static void setMargin(View view, int margin, int side) {
		// The view's layout params must be margin-capable, or the cast throws ClassCastException;
		// a side outside 1 to 4 changes nothing but still reapplies the params.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		switch (side) {
		case 1:
			params.topMargin = margin;
			break;
		case 2:
			params.bottomMargin = margin;
			break;
		case 3:
			params.leftMargin = margin;
			break;
		case 4:
			params.rightMargin = margin;
			break;
		}
		view.setLayoutParams(params);
	}
}
