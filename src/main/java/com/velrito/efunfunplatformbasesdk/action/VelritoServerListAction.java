package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's servers on the platform (type 26): code and servers.
 */
public class VelritoServerListAction extends JsonRequestAction {

	public static final String TAG = "VelritoServerListAction";

	public VelritoServerListAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void getServerList(String loginId) {
		String url = "http://mport.sdk-host.example/server.do?method=serverList";
		Map<String,String> headMap = new HashMap<String, String>();
		String ts = System.currentTimeMillis() + "";
		headMap.put("gamecode", VelritoConstant.GAME_CODE);
		headMap.put("timestamp", ts);
		try {
			headMap.put("signature", MD5.getMD5(VelritoBasePlatform.getInstance().getKey() + "loginId=" + loginId + ts));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG, "serverList e =" + e.getMessage());
		}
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
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			VelritoServerInfo server = new VelritoServerInfo();
			server.setServerid(obj.optString("serverid"));
			server.setName(obj.optString("name"));
			server.setAddress(obj.optString("address"));
			server.setPort(obj.optString("port"));
			server.setGame(obj.optString("game"));
			server.setType(obj.optString("type"));
			server.setIswalled(obj.optString("iswalled"));
			server.setVers(obj.optString("vers"));
			server.setMd5(obj.optString("md5"));
			server.setStatus(obj.optString("status"));
			server.setInfo(obj.optString("info"));
			servers.add(server);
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
