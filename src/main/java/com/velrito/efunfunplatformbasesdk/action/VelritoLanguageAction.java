/*
 * Fetches the game's language settings with a request that carries only the game code and no
 * header map, then copies the reply's code, flag and two language strings into the action's result
 * map. Every failure instead leaves the error message and code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the platform which language the SDK's screens use (request type 12).
 */
public class VelritoLanguageAction extends JsonRequestAction {

	public VelritoLanguageAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void getLanguageList(String gameCode) {
		String url = "http://mport.sdk-host.example/language.do?method=getLanguage";
		Map<String,String>bodymap=new HashMap<String, String>();
		bodymap.put("gamecode", gameCode);
		getJsonRequest(url, 12, null, bodymap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		// A fresh map is started for each reply so values from an earlier reply never linger;
		// missing keys become 0 or an empty string through optInt and optString.
		map = getEmptyMap();
		map.put("code", jsonObj.optInt("code"));
		map.put("flag", jsonObj.optString("flag"));
		map.put("customlanguage", jsonObj.optString("customlanguage"));
		map.put("systemlanguage", jsonObj.optString("systemlanguage"));
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
		map = getEmptyMap();
		map.put("message", volleyError.getMessage());
		map.put("code", 404);
	}
}
