/*
 * Asks for the newest version as request type 10, with the game code and key supplied by the
 * caller. The header is signed over "versionCode=" plus the version code, and the body sends that
 * same code. The reply's versionInfo object is copied field by field into a VelritoVersionInfo for
 * observers.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the platform for the game's newest version (request type 10).
 */
public class VelritoCheckVersionAction extends JsonRequestAction {

	public VelritoCheckVersionAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void checkVersion(String gameCode, String key, String versionCode) {
		String url = "http://mport.sdk-host.example/version.do?method=getVersionInfo";

		// The signed text and the body must carry the same versionCode value.
		Map<String,String>headMap=getSignedHeadMap(gameCode, key, "versionCode="+versionCode);

		Map<String,String>bodymap=new HashMap<String, String>();
		bodymap.put("versionCode", versionCode);
		getJsonRequest(url, 10, headMap, bodymap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		map = getEmptyMap();
		map.put("code", jsonObj.optInt("code"));
		JSONObject json = jsonObj.optJSONObject("versionInfo");
		// Without a versionInfo object the map holds only code, so observers must check for the
		// key.
		if(json!=null){
			VelritoVersionInfo versionInfo = new VelritoVersionInfo();
			// optString gives "" for any missing field, so no field of the copied info is null.
			versionInfo.setIsForce(json.optString("isForce"));
			versionInfo.setRealVersion(json.optString("realVersion"));
			versionInfo.setVersion(json.optString("version"));
			versionInfo.setUpdateContent(json.optString("updateContent"));
			versionInfo.setAddContent(json.optString("addContent"));
			versionInfo.setGameParkage(json.optString("gameParkage"));
			map.put("versionInfo", versionInfo);
		}
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
		map = getEmptyMap();
		map.put("message", volleyError.getMessage());
		// 404 marks a failure before any server reply.
		map.put("code", 404);
	}
}
