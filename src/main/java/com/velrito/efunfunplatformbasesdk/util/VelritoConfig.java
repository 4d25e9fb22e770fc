package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

/** PLACEHOLDER (compile only). */
public class VelritoConfig {
	public static String getIMEI(Context context) {
		return null;
	}

	public static String getAndroidId(Context context) {
		return null;
	}
}
