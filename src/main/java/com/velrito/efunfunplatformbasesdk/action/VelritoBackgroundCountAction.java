/*
 * Reports a login to the platform as request type 9. The header is signed over "loginId=" plus the
 * user's login id, and the body adds the session id and machine code. Observers then get code, key
 * and ck from the reply through the inherited map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Counts a login on the platform (request type 9): the reply carries the user's new key and ck.
 */
public class VelritoBackgroundCountAction extends JsonRequestAction {

	public VelritoBackgroundCountAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void startCount(VelritoUser user, String machineCode) {
		String url = "http://mport.sdk-host.example/login.do?method=backgroundCount";

		// The signed text must carry the same loginId the body sends, because the signature is
		// MD5(key + signed + timestamp).
		Map<String,String>headMap=getSignedHeadMap(VelritoConstant.GAME_CODE, VelritoBasePlatform.getInstance().getKey(), "loginId="+user.getLoginId());

		Map<String,String>bodymap=new HashMap<String, String>();
		bodymap.put("loginId", user.getLoginId());
		bodymap.put("sessionid", user.getSessionid());
		bodymap.put("machinecode", machineCode);
		getJsonRequest(url, 9, headMap, bodymap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		// A fresh map for each reply, so a Form handed out earlier keeps its own data.
		map = getEmptyMap();
		map.put("code", jsonObj.optInt("code"));
		map.put("key", jsonObj.optString("key"));
		// optString gives "" when the reply lacks a field, and optInt gives 0.
		map.put("ck", jsonObj.optString("ck"));
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
		map = getEmptyMap();
		map.put("message", volleyError.getMessage());
		// 404 marks a request that failed before any server reply; other codes come from the
		// server.
		map.put("code", 404);
	}
}
