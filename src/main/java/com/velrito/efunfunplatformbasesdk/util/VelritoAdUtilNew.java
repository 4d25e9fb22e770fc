package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

/** PLACEHOLDER (compile only). */
public class VelritoAdUtilNew {
	public static VelritoAdUtilNew getInstance() {
		return null;
	}

	public void doVelritoBasePlatformLogin(Context context, String value) {
	}
}
