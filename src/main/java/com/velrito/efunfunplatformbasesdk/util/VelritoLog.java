package com.velrito.efunfunplatformbasesdk.util;

import android.util.Log;

/**
 * Logs only in develop mode.
 */
public class VelritoLog {
	private static boolean inDevelope = false;

	public static void setInDevelope(boolean inDevelope) {
		VelritoLog.inDevelope = inDevelope;
	}

	public static void e(String tag, String msg) {
		if (inDevelope) {
			Log.e(tag, msg);
		}
	}
}
