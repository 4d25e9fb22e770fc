/*
 * A static switch gates error logging; it starts off, so nothing is logged until
 * setInDevelop(true).
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.util.Log;

/**
 * Logs only in develop mode.
 */
public class VelritoLog {
	private static boolean inDevelop = false;

	public static void setInDevelop(boolean inDevelop) {
		VelritoLog.inDevelop = inDevelop;
	}

	public static void e(String tag, String msg) {
		if (inDevelop) {
			Log.e(tag, msg);
		}
	}
}
