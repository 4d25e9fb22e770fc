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
public class VelritoLanguageAction extends JsonRequestAction {

	public VelritoLanguageAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	public void getLanguageList(String gameCode) {
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
	}
}
