/*
 * Checks a session as request type 14 without signing: the body carries only loginId and
 * sessionid. Observers get just the reply's code.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the platform whether a user's session is still valid (request type 14).
 */
public class VelritoCheckSessionAction extends JsonRequestAction {

	public VelritoCheckSessionAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void checkSession(VelritoUser user) {
		String url = "http://mport.sdk-host.example/login.do?method=checkSession";
		Map<String,String>bodymap=new HashMap<String, String>();
		bodymap.put("loginId", user.getLoginId());
		bodymap.put("sessionid", user.getSessionid());
		// A null headMap makes the request keep Volley's default headers, so no gamecode,
		// timestamp or signature is sent.
		getJsonRequest(url, 14, null, bodymap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		map = getEmptyMap();
		// A reply without code yields 0 through optInt.
		map.put("code", jsonObj.optInt("code"));
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
		map = getEmptyMap();
		map.put("message", volleyError.getMessage());
		map.put("code", 404);
	}
}
