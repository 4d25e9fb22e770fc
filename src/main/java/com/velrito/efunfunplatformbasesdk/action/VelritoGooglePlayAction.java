/*
 * Drives a Google Play purchase through the platform. getItem lists the platform's items (type
 * 27), and getGPItemList keeps the ones Play has details for (28, with no HTTP request). getOrders
 * creates an order whose oid comes back (29). buy runs the Play purchase and then consumes it
 * (32), and sendCoinRequest reports the purchase and gets back point (31). Every step replaces the
 * one shared map before notifyForm, so observers tell the steps apart by request type. setmHelper
 * must be called before buy.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.pay.IabResult;
import com.velrito.efunfunplatformbasesdk.pay.Inventory;
import com.velrito.efunfunplatformbasesdk.pay.Purchase;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Play payment: the platform's items (27), the ones Play knows (28), an order (29), the
 * purchase and its consumption (32) and the coins for it (31).
 */
public class VelritoGooglePlayAction extends JsonRequestAction {

	public static final String TAG = "VelritoGooglePlayAction";

	private static final int PURCHASE_REQUEST = 10001;

	private IabHelper mHelper;

	public VelritoGooglePlayAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	/**
	 * buy uses this helper directly, so it must be set first.
	 */
	public void setmHelper(IabHelper mHelper) {
		this.mHelper = mHelper;
	}

	public void getItem(String uid, String sv, String roleId) {
		String url = "http://mport.sdk-host.example/pay.do?method=getItems";
		Map<String,String> bodymap = new HashMap<String, String>();
		bodymap.put("uid", uid);
		bodymap.put("serverid", sv);
		// A null roleId is sent as "", so the roleid key is always in the body.
		bodymap.put("roleid", roleId == null ? "" : roleId);
		bodymap.put("gamecode", VelritoConstant.GAME_CODE);
		getJsonRequest(url, 27, getSignedHeadMap(VelritoConstant.GAME_CODE, VelritoBasePlatform.getInstance().getKey(), "uid=" + uid), bodymap);
	}

	/**
	 * Asks Play which of the platform's items it sells; they come back as gpitems (type 28).
	 */
	public void getGPItemList(final ArrayList<VelritoPlayItem> items, IabHelper helper) {
		List<String> skus = new ArrayList<String>();
		for (VelritoPlayItem item : items) {
			skus.add(item.getId());
		}
		// The true argument asks Play for item details, which hasDetails checks below; the result
		// arrives in the listener.
		helper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				ArrayList<VelritoPlayItem> gpitems = new ArrayList<VelritoPlayItem>();
				for (VelritoPlayItem item : items) {
					// When the query fails, no item is added and gpitems comes back empty;
					// otherwise the items keep their input order.
					if (result.isSuccess() && inv.hasDetails(item.getId())) {
						gpitems.add(item);
					}
				}
				map = getEmptyMap();
				map.put("gpitems", gpitems);
				// Type 28 is reported straight from the listener and never goes through
				// getJsonRequest.
				notifyForm(28, true);
			}
		});
	}

	public void getOrders(String uid, String gameCode, String sv, String sid, String roleId) {
		String url = "http://mport.sdk-host.example/pay.do?method=createOrder";
		Map<String,String> bodymap = new HashMap<String, String>();
		bodymap.put("uid", uid);
		bodymap.put("gamecode", gameCode);
		bodymap.put("serverid", sv);
		bodymap.put("sid", sid);
		bodymap.put("roleid", roleId == null ? "" : roleId);
		// The header is signed over "uid=" plus uid with the constant game code, whatever gameCode
		// the body carries.
		getJsonRequest(url, 29, getSignedHeadMap(VelritoConstant.GAME_CODE, VelritoBasePlatform.getInstance().getKey(), "uid=" + uid), bodymap);
	}

	/**
	 * Buys the sku on Play and consumes it; a paid purchase comes back as "purchase" (type 32), an
	 * unpaid one as a failed type 32.
	 */
	public void buy(Activity activity, String sku) {
		mHelper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				// Reset first, so a failed purchase's Form carries an empty map instead of an
				// earlier step's data.
				map = getEmptyMap();
				if (!result.isSuccess()) {
					VelritoLog.e(TAG, "purchase " + result);
					notifyForm(32, false);
					return;
				}
				mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						map = getEmptyMap();
						map.put("purchase", purchase);
						// The purchase goes in the map even when consumption fails; the Form's
						// success flag carries the consume result.
						notifyForm(32, result.isSuccess());
					}
				});
			}
		});
	}

	public void sendCoinRequest(Purchase purchase, String gameCode, String hk, String uid, String sv, String orderId) {
		String url = "http://mport.sdk-host.example/pay.do?method=sendCoin";
		Map<String,String> bodymap = new HashMap<String, String>();
		bodymap.put("gamecode", gameCode);
		bodymap.put("hk", hk);
		bodymap.put("uid", uid);
		bodymap.put("serverid", sv);
		bodymap.put("orderid", orderId);
		// The Play purchase's sku, token, order id and signature travel with the platform order id
		// and hk.
		bodymap.put("sku", purchase.getSku());
		bodymap.put("purchasetoken", purchase.getToken());
		bodymap.put("playorderid", purchase.getOrderId());
		bodymap.put("purchasesignature", purchase.getSignature());
		// Signed over "orderid=" plus the platform order id.
		getJsonRequest(url, 31, getSignedHeadMap(VelritoConstant.GAME_CODE, VelritoBasePlatform.getInstance().getKey(), "orderid=" + orderId), bodymap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObj, int what) {
		map = getEmptyMap();
		int code = jsonObj.optInt("code");
		map.put("code", code);
		// Items are parsed only for type 27 with code 1000; an array of two objects yields two
		// items, and any missing field is "".
		if (what == 27 && code == 1000) {
			ArrayList<VelritoPlayItem> items = new ArrayList<VelritoPlayItem>();
			JSONArray array = jsonObj.optJSONArray("items");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				VelritoPlayItem item = new VelritoPlayItem();
				item.setId(obj.optString("id"));
				item.setSid(obj.optString("sid"));
				item.setHk(obj.optString("hk"));
				item.setTitle(obj.optString("title"));
				item.setUsd(obj.optString("usd"));
				items.add(item);
			}
			map.put("items", items);
		} else if (what == 29) {
			// oid is stored whatever the code, and is "" when the reply lacks it.
			map.put("oid", jsonObj.optString("oid"));
		} else if (what == 31) {
			// point is 0 when the reply lacks it.
			map.put("point", jsonObj.optInt("point"));
		}
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int what) {
		map = getEmptyMap();
		map.put("message", volleyError.getMessage());
		// 404 marks a failure before any server reply, for every request type this class sends.
		map.put("code", 404);
	}

}
