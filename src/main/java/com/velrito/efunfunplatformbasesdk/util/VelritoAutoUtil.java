/*
 * Scales design pixels by the ratio of the screen's shorter side to 1080: on a 720 by 1280 screen
 * the scale is 720 / 1080, so 90 design px become 60 px. Until initAutoSize runs, the scale stays
 * 1.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.view.View;

import com.velrito.utils.ScreenUtil;

/**
 * Sizes from a design 1080 px wide on the screen's short side.
 */
public class VelritoAutoUtil {
	private float scale = 1f;

	public void initAutoSize(Activity activity) {
		ScreenUtil screenUtil = new ScreenUtil();
		screenUtil.setWidthAndHeightByActivity(activity);
		scale = Math.min(screenUtil.getScreenWidth(), screenUtil.getScreenHeight()) / 1080f;
	}

	public float getAutoSize(float designPx) {
		return designPx * scale;
	}

	public void setViewLayoutMargin(View view, float designPx, int side) {
		ScreenUtil.setMargin(view, (int) getAutoSize(designPx), side);
	}
}
