package com.velrito.efunfunplatformbasesdk.action;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.pay.Purchase;

import java.util.ArrayList;

import org.json.JSONObject;

/** PLACEHOLDER (compile only). */
public class VelritoGooglePlayAction extends JsonRequestAction {

	public VelritoGooglePlayAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	public void setmHelper(IabHelper mHelper) {
	}

	public void getItem(String uid, String sv, String roleId) {
	}

	public void getGPItemList(ArrayList<VelritoPlayItem> items, IabHelper helper) {
	}

	public void getOrders(String uid, String gameCode, String sv, String sid, String roleId) {
	}

	public void buy(Activity activity, String sku) {
	}

	public void sendCoinRequest(Purchase purchase, String gameCode, String hk, String uid, String sv, String orderId) {
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
	}
}
