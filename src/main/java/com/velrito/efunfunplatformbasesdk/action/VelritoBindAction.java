/*
 * Binds a guest user to an account and password as request type 7. The header is signed over
 * "loginId=" plus the user's login id. The body carries loginId, sessionid, account and password,
 * plus whichever optional fields are non-null. On success code 1000, the reply becomes a user
 * through VelritoPartnerLoginAction.toUser and is stored under "userinfo".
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
 * Binds a guest to an account and password on the platform (type 7): code and the bound userinfo.
 */
public class VelritoBindAction extends JsonRequestAction {

	public VelritoBindAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	/**
	 * serverId, bindType, role and roleId are sent only when given.
	 */
	public void bindGuest(VelritoUser user, String account, String password, String serverId, String bindType, String role, String roleId) {
		String url = "http://mport.sdk-host.example/login.do?method=bindGuest";
		Map<String,String>headMap=getSignedHeadMap(VelritoConstant.GAME_CODE, VelritoBasePlatform.getInstance().getKey(), "loginId=" + user.getLoginId());
		Map<String,String> bodymap = new HashMap<String, String>();
		bodymap.put("loginId", user.getLoginId());
		bodymap.put("sessionid", user.getSessionid());
		bodymap.put("account", account);
		bodymap.put("password", password);
		// Each pair maps a body key to its argument; with bindType "1" and the other three null,
		// only bindtype=1 joins the four fixed fields.
		String[][] optional = {{"serverid", serverId}, {"bindtype", bindType}, {"role", role}, {"rid", roleId}};
		for (String[] field : optional) {
			if (field[1] != null) {
				bodymap.put(field[0], field[1]);
			}
		}
		getJsonRequest(url, 7, headMap, bodymap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		map = getEmptyMap();
		int code = jsonObj.optInt("code");
		map.put("code", code);
		// Only code 1000 adds userinfo; any other code leaves the map holding code alone.
		if (code == 1000) {
			map.put("userinfo", VelritoPartnerLoginAction.toUser(jsonObj));
		}
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
		map = getEmptyMap();
		map.put("message", volleyError.getMessage());
		// 404 stands for a transport or parse failure, not a server answer.
		map.put("code", 404);
	}
}
