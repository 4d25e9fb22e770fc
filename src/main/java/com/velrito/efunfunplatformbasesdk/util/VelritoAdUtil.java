/*
 * Posts the game code and this device's machine code to the platform's first-launch endpoint, and
 * keeps a preference flag so the post stops once the server has answered with code 1000. A failed
 * request or any other code leaves the flag unset, so the next call sends again. The handlers only
 * fill the request action's map with the code and, on failure, the message with 404.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports the game's first launch on this device to the platform, once.
 */
public class VelritoAdUtil {
	private static VelritoAdUtil instance = new VelritoAdUtil();

	private final String AD = "velrito_ad";
	private final String FIRST_LAUNCH_SENT = "firstLaunchSent";

	public static VelritoAdUtil getInstance() {
		return instance;
	}

	public void sendAdRequest(Activity activity) {
		final SharedPreferences share = activity.getSharedPreferences(AD, Context.MODE_PRIVATE);
		// A flag missing from the preferences reads as false, so a fresh install always sends.
		if (share.getBoolean(FIRST_LAUNCH_SENT, false)) {
			return;
		}
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("gamecode", VelritoConstant.GAME_CODE);
		bodyMap.put("machinecode", VelritoSDKUtil.getMachineCode(activity));
		new JsonRequestAction(activity) {
			@Override
			public void requestBefore() {
			}

			@Override
			public void jsonRequestHandle(JSONObject jsonObj, int what) {
				map = getEmptyMap();
				map.put("code", jsonObj.optInt("code"));
				if (jsonObj.optInt("code") == 1000) {
					share.edit().putBoolean(FIRST_LAUNCH_SENT, true).commit();
				}
			}

			@Override
			public void requestFailHandle(VolleyError volleyError, int what) {
				map = getEmptyMap();
				map.put("message", volleyError.getMessage());
				map.put("code", 404);
			}
		}.getJsonRequest("http://mport.sdk-host.example/ad.do?method=firstLaunch", 0, null, bodyMap);
	}
}
