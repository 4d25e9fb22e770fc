package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;

/** PLACEHOLDER (compile only). */
public class VelritoAdUtil {
	public static VelritoAdUtil getInstance() {
		return null;
	}

	public void sendAdRequest(Activity activity) {
	}
}
