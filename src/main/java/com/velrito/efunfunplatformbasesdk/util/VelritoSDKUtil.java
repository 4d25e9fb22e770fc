package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.graphics.Bitmap;

/** PLACEHOLDER (compile only). */
public class VelritoSDKUtil {
	public static boolean checkNetworkState(Context context) {
		return false;
	}

	public static String getMachineCode(Context context) {
		return null;
	}

	public static String getIMEI(Context context) {
		return null;
	}

	public static void sendMsg(Context context, String content) {
	}

	public static void shareLine(Context context, String content) {
	}

	public static String getLanguage() {
		return null;
	}

	public static Bitmap readBitMap(Context context, int resId) {
		return null;
	}
}
