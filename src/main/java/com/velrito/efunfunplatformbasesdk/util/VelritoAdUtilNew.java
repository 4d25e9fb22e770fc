/*
 * A single shared instance whose one method records an af_login event with the AppsFlyer SDK,
 * carrying the given content under af_content.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the SDK's events to the ad service.
 */
public class VelritoAdUtilNew {
	private static VelritoAdUtilNew instance = new VelritoAdUtilNew();

	public static VelritoAdUtilNew getInstance() {
		return instance;
	}

	public void doVelritoBasePlatformLogin(Context context, String content) {
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put("af_content", content);
		AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValues);
	}
}
