/*
 * Sends a partner login request and an exception-log request through the inherited JSON request
 * machinery, and turns each reply into the result map. Both senders put fields and an MD5
 * signature into a header map and pass getJsonRequest a request code: 6 for login, 9999 for logs.
 * On a reply, jsonRequestHandle records the code, and on 1000 also stores the returned key on the
 * shared platform instance and adds a user built by toUser. On failure the map gets code 404, and
 * a login flagged as a Facebook one is logged out of an initialized Facebook SDK.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoPartnerLoginAction extends JsonRequestAction {

	public static final String TAG = "VelritoLoginAction";

	/**
	 * Written by partyLogin and read by requestFailHandle, so the flag from the latest login call
	 * decides whether a failure logs out of Facebook.
	 */
	private boolean isLoginFb=false;
	public VelritoPartnerLoginAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void partyLogin(String partyid,String key,String regfrom,boolean isLoginFb) {
		this.isLoginFb = isLoginFb;
		String url = "http://mport.sdk-host.example/login.do?method=anPartnerLogin";

		Map<String,String>headMap=new HashMap<String, String>();
		String ts=System.currentTimeMillis()+"";
		String signature;
		headMap.put("gamecode", VelritoConstant.GAME_CODE);
		headMap.put("timestamp",ts);
		headMap.put("regfrom", regfrom);
		headMap.put("mobilefrom", "android");
		try {
			// The signed text is the key, "loginId=", the partner id and the timestamp with no
			// separators; key "k", id "42", ts "1700" give "kloginId=421700". If hashing throws,
			// the request still goes out without a signature header.
			String compdata=key+"loginId="+partyid+ts;
			signature = MD5.getMD5(compdata);
			headMap.put("signature", signature);
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG, "partnerLogin e =" + e.getMessage());

		}

		Map<String,String>bodymap=new HashMap<String, String>();
		bodymap.put("loginId", partyid);
		getJsonRequest(url, 6, headMap, bodymap);
	}


	/**
	 * Log日志直接访问日志服务器
	 */
	public void exceptionLog(String methodName,String exce_info){
		if(exce_info==null) return;
		String logUrl = "http://egdc.sdk-host.example/log.jsp";
		Map<String,String> headMap=new HashMap<String, String>();
		String infrom = "Android";
		String timestamp = System.currentTimeMillis()+"";
		headMap.put("gamecode", VelritoConstant.GAME_CODE);
		headMap.put("timestamp", timestamp);
		headMap.put("infrom", infrom);
		headMap.put("method_name", methodName);
		headMap.put("exce_info", exce_info);

		try {
			// Only the origin label and timestamp are hashed; the method name and exception text
			// are sent but not covered by the signature.
			String compdata=infrom+timestamp;
			String signature=MD5.getMD5(compdata);
			headMap.put("signature", signature);
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG, "execeLog e =" + e.getMessage());

		}
		// A null body means only the header fields are sent.
		Map<String,String> bodyMap = null;

		getJsonRequest(logUrl, 9999, headMap, bodyMap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		map = getEmptyMap();
		// optInt yields 0 when "code" is absent, so such a reply never counts as the 1000 success
		// case.
		int code = jsonObj.optInt("code");
		map.put("code", code);
		if(code==1000){
			// The key goes onto the platform singleton before the user is added, so later signed
			// calls there can use it.
			VelritoBasePlatform.getInstance().setKey(jsonObj.optString("key"));
			map.put("userinfo", toUser(jsonObj));
		}

	}

	/**
	 * The user a login reply carries; the bind reply carries one too.
	 */
	public static VelritoUser toUser(JSONObject jsonObj) {
		// Every field is read with optString, so a missing field gives a default instead of
		// throwing; "ck" becomes the user's value.
		VelritoUser user = new VelritoUser();
		user.setLoginId(jsonObj.optString("userid"));
		user.setSessionid(jsonObj.optString("sessionid"));
		user.setState(jsonObj.optString("state"));
		user.setUserType(jsonObj.optString("usertype"));
		user.setValue(jsonObj.optString("ck"));
		return user;
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
		map = getEmptyMap();
		map.put("message", volleyError.getMessage());
		// Every transport failure reports 404, whatever status the server actually returned.
		map.put("code", 404);
		if(isLoginFb){
			// Logging out is skipped when the Facebook SDK was never initialized.
			if(FacebookSdk.isInitialized()){
				LoginManager.getInstance().logOut();
			}
		}
	}


}
