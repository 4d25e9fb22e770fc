/*
 * Two static lookups: the IMEI through VelritoSDKUtil, which gives an empty string when it can't
 * be read, and the secure ANDROID_ID setting.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device ids handed to the ad service.
 */
public class VelritoConfig {
	public static String getIMEI(Context context) {
		return VelritoSDKUtil.getIMEI(context);
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
