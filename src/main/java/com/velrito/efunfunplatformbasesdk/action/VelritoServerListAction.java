/*
 * Requests the servers for a login id, signing the request with the game code, the platform key
 * and a loginId string, and turns the reply's servers array into VelritoServerInfo objects. The
 * handler stores that list under servers beside the reply code. Every failure stores the error
 * message and code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's servers on the platform (type 26): code and servers.
 */
public class VelritoServerListAction extends JsonRequestAction {

	public VelritoServerListAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void getServerList(String loginId) {
		String url = "http://mport.sdk-host.example/server.do?method=serverList";
		// The string signed here is built from the same loginId that goes into the body below.
		Map<String,String>headMap=getSignedHeadMap(VelritoConstant.GAME_CODE, VelritoBasePlatform.getInstance().getKey(), "loginId=" + loginId);
		Map<String,String> bodymap = new HashMap<String, String>();
		bodymap.put("loginId", loginId);
		bodymap.put("gamecode", VelritoConstant.GAME_CODE);
		getJsonRequest(url, 26, headMap, bodymap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		map = getEmptyMap();
		int code = jsonObj.optInt("code");
		map.put("code", code);
		ArrayList<VelritoServerInfo> servers = new ArrayList<VelritoServerInfo>();
		JSONArray array = jsonObj.optJSONArray("servers");
		// A missing or non-array servers field gives null, so the loop then stores an empty list
		// rather than failing.
		for (int i = 0; array != null && i < array.length(); i++) {
			servers.add(VelritoUserServiceHelp.toServerInfo(array.optJSONObject(i)));
		}
		map.put("servers", servers);
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
		map = getEmptyMap();
		map.put("message", volleyError.getMessage());
		map.put("code", 404);
	}
}
