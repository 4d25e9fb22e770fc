/*
 * Looks up a user's server either by a given server id (what 24) or for a brand-new user (what
 * 25), both without a header map. The shared reply handler tells the two apart by the what value
 * and fills in server data only when the reply code is 9001. A failed request stores the error
 * message and code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A user's server on the platform: the one asked for (request type 24) or the one a new user
 * starts on (request type 25).
 */
public class VelritoUserServerAction extends JsonRequestAction {

	public VelritoUserServerAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void getServer(String loginId, String serverId) {
		String url = "http://mport.sdk-host.example/server.do?method=userServer";
		Map<String,String>bodymap=new HashMap<String, String>();
		bodymap.put("loginId", loginId);
		bodymap.put("serverid", serverId);
		getJsonRequest(url, 24, null, bodymap);
	}

	public void getServerByNewUser(String loginId) {
		String url = "http://mport.sdk-host.example/server.do?method=newUserServer";
		Map<String,String>bodymap=new HashMap<String, String>();
		bodymap.put("loginId", loginId);
		getJsonRequest(url, 25, null, bodymap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		map = getEmptyMap();
		int code = jsonObj.optInt("code");
		map.put("code", code);
		// Any other code leaves only the code in the map, so callers must check it before reading
		// serverinfo or userService.
		if(code==9001){
			if(what==24){
				VelritoServerInfo serverinfo = VelritoUserServiceHelp.toServerInfo(jsonObj.optJSONObject("serverinfo"));
				// noticeAlt sits at the top level of the reply, not inside serverinfo, so it is
				// copied onto the object and also stored on its own.
				serverinfo.setNoticeAlt(jsonObj.optString("noticeAlt"));
				map.put("serverinfo", serverinfo);
				map.put("noticeAlt", serverinfo.getNoticeAlt());
			}else{
				VelritoUserService userService = new VelritoUserService();
				userService.setServerInfo(VelritoUserServiceHelp.toServerInfo(jsonObj.optJSONObject("server")));
				map.put("userService", userService);
			}
		}
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
		map = getEmptyMap();
		map.put("message", volleyError.getMessage());
		map.put("code", 404);
	}
}
