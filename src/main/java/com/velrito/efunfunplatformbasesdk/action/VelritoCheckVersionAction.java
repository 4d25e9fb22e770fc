package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the platform for the game's newest version (request type 10).
 */
public class VelritoCheckVersionAction extends JsonRequestAction {

	public static final String TAG = "VelritoCheckVersionAction";

	public VelritoCheckVersionAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void checkVersion(String gameCode, String key, String versionCode) {
		String url = "http://mport.sdk-host.example/version.do?method=getVersionInfo";

		Map<String,String>headMap=new HashMap<String, String>();
		String ts=System.currentTimeMillis()+"";
		headMap.put("gamecode", gameCode);
		headMap.put("timestamp",ts);
		try {
			headMap.put("signature", MD5.getMD5(key+"versionCode="+versionCode+ts));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG, "checkVersion e =" + e.getMessage());
		}

		Map<String,String>bodymap=new HashMap<String, String>();
		bodymap.put("versionCode", versionCode);
		getJsonRequest(url, 10, headMap, bodymap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		map = getEmptyMap();
		map.put("code", jsonObj.optInt("code"));
		JSONObject json = jsonObj.optJSONObject("versionInfo");
		if(json!=null){
			VelritoVersionInfo versionInfo = new VelritoVersionInfo();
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
		map.put("code", 404);
	}
}
