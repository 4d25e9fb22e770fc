/*
 * Lists in-app products for the current game server and carries a purchase through to crediting.
 * init reads user, server and role from the launching intent, creates an IabHelper shared with the
 * action, and asks for items once billing setup succeeds. Each action reply arrives at
 * requestSuccess or requestFail and is routed by request type. Items go to getGPItemList, the
 * resulting list fills the grid, a tile click requests an order, a good order starts buy, and the
 * purchase goes to sendCoinRequest. A successful credit refreshes the list and notifies the pay
 * listener.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoGooglePlayAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoGooglePayAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.pay.IabResult;
import com.velrito.efunfunplatformbasesdk.pay.Purchase;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.utils.Debug;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;

@ContentViewInject(defType = "layout", name = "velrito_googlepaypage")
public class VelritoGooglePayActivity extends VelritoBaseView implements
		AdapterView.OnItemClickListener {
	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;
	@ViewInject(name = "eff_googlepay_content")
	private LinearLayout payBodyLayout;
	@ViewInject(name = "eff_googlepay_list_root")
	private RelativeLayout payListLayout;
	@ViewInject(name = "eff_googlepay_list")
	private GridView listView;
	private VelritoGooglePayAdapter adapter;
	@ViewInject(name = "eff_google_role_text")
	private TextView roleText;
	@ViewInject(name = "eff_google_server_text")
	private TextView serverText;
	@ViewInject(name = "eff_google_coin_type")
	private TextView promptText;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_back")
	private Button eff_back;
	@ActionInject
	private VelritoGooglePlayAction action;
	private String sv = "";
	private String uid = "";
	private String gameCode = "";
	private String[] coin_skus = null;
	private String[] coin_price = null;
	private String[] product_item = null;
	private String[] money_item = null;
	/**
	 * The list currently shown in the grid; replaced on each type 28 reply and indexed by
	 * onItemClick.
	 */
	private ArrayList<VelritoPlayItem> items;
	/**
	 * Set by onItemClick. The type 29 and type 32 branches read its id and hk, so both depend on a
	 * click having happened first.
	 */
	private VelritoPlayItem item;
	/**
	 * Created in init and handed to the action before setup starts; disposed of in onDestroy.
	 */
	private IabHelper mHelper;
	/**
	 * Order id from the type 29 reply, kept until the purchase is sent with sendCoinRequest.
	 */
	private String orderId;
	private String serverName;
	private ProgressDialog mLoading;
	private String roleName;
	private String roleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
		super.init();
		sv = this.getIntent().getStringExtra("sv");
		uid = this.getIntent().getStringExtra("uid");
		gameCode = this.getIntent().getStringExtra("gameCode");
		serverName = this.getIntent().getStringExtra("serverName");
		roleName = this.getIntent().getStringExtra("roleName");
		roleId = this.getIntent().getStringExtra("rid");
		// The role line is always hidden; only the server line shows, as the localized label
		// followed by serverName.
		roleText.setVisibility(View.GONE);
		serverText
				.setText(ResLoader.getString(this, "velrito_current_server_pay")
						+ serverName);

		mHelper = new IabHelper(this);
		action.setmHelper(mHelper);
		// This spinner covers billing setup and the first item request. It is dismissed if setup
		// fails, or at the top of requestSuccess or requestFail when a reply arrives.
		showLoading();
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Debug.debug(VelritoGooglePayActivity.this, "IabResult:" + result);
				// Items are fetched only after setup succeeds; a failed setup shows the
				// eff_not_sku dialog, which closes the screen.
				if (result.isSuccess()) {
					action.getItem(uid, sv, roleId);
				} else {
					disLoading();
					alertRedDialog("eff_not_sku");
				}

			}
		});

		eff_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VelritoGooglePayActivity.this.finish();
			}
		});
		listView.setOnItemClickListener(this);
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// The disLoading above runs for every reply. Only the type 32 branch and the successful
		// type 31 branch show the spinner again before their next request.
		if (form.getRequestType() == 27) {
			int code = (Integer) form.getData().get("code");
			// Code 1000 passes the raw items and mHelper to getGPItemList; any other code shows
			// the eff_not_sku dialog, which closes the screen.
			if (code == 1000) {
				@SuppressWarnings("unchecked")
				ArrayList<VelritoPlayItem> items = (ArrayList<VelritoPlayItem>) form
						.getData().get("items");

				action.getGPItemList(items, mHelper);

			} else {
				alertRedDialog("eff_not_sku");
			}
		} else if (form.getRequestType() == 28) {
			@SuppressWarnings("unchecked")
			ArrayList<VelritoPlayItem> items = (ArrayList<VelritoPlayItem>) form
					.getData().get("gpitems");
			// Stored before the empty check, so an empty reply also drops the previous list.
			this.items = items;
			if (items == null || items.size() == 0) {
				// 没有查到商品
				alertRedDialog("eff_not_sku");
				return;
			}
			adapter = new VelritoGooglePayAdapter(this, items,
					su.getScreenHeight(), su.getScreenWidth());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
		} else if (form.getRequestType() == 29) {
			int code = (Integer) form.getData().get("code");
			// Code 2000 keeps the order id and starts the purchase for the clicked item. Any other
			// code is added to the failure toast after a colon.
			if (code == 2000) {
				orderId = (String) form.getData().get("oid");
				action.buy(this, item.getId());
			} else {
				showToast(ResLoader.getString(this, "eff_order_fail")
						+ ":" + code);
			}
		} else if (form.getRequestType() == 32) {
			Purchase purchase = (Purchase) form.getData().get("purchase");
			showLoading();
			// The orderId from the type 29 branch and the item's hk are sent along with the
			// purchase.
			action.sendCoinRequest(purchase, gameCode, item.getHk(), uid, sv,
					orderId);
		} else if (form.getRequestType() == 31) {
			int code = (Integer) form.getData().get("code");
			// The action reads point with optInt, so a reply without one gives 0.
			int point = (Integer) form.getData().get("point");
			// Code 3000 refreshes the items under a new spinner and passes point to the pay
			// listener; any other code only shows a toast.
			if (code == 3000) {
				showToast(ResLoader.getString(this, "eff_pay_success"));
				showLoading();
				action.getItem(uid, sv, roleId);
				VelritoBasePlatform.getInstance().getPayListener().onPaySuccess(point);
			} else {
				showToast(ResLoader.getString(this, "eff_pay_fail"));
			}
		}

		else if (form.getRequestType() == 33) {
			showToast(ResLoader.getString(this, "eff_coin_fail"));

		}

	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		// A type 27 failure shows the closing dialog, since no list can appear. The other listed
		// types only show a toast and keep the screen open. Unlisted types get nothing beyond
		// disLoading.
		if (form.getRequestType() == 29) {
			showToast(ResLoader.getString(this, "eff_order_fail"));
		} else if (form.getRequestType() == 27) {
			alertRedDialog("eff_not_sku");
		} else if (form.getRequestType() == 30) {
			showToast(ResLoader.getString(this, "eff_supplement_fail"));
		} else if (form.getRequestType() == 31) {
			showToast(ResLoader.getString(this, "eff_pay_fail"));
		}
		else if (form.getRequestType() == 32){
			showToast(ResLoader.getString(this, "eff_purchase_fail"));
		}
	}

	@Override
	public void setVertical() {
		super.setVertical();
		// set current layout
		int bodywidth = su.getScreenWidth() * 96 / 100;
		int bodyheight = su.getScreenHeight() * 90 / 100;
		su.setViewLayoutParams(payBodyLayout, bodywidth, bodyheight);

		listView.setVerticalSpacing(su.getScreenWidth() / 90);
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048f);
		// set head
		// title
		su.setViewLayoutParams(eff_title, su.getScreenWidth(),
				(int) (su.getScreenHeight() * 0.09375f));
		// logo
		su.setViewLayoutParams(eff_logo,
				(int) (0.3888889f * su.getScreenWidth()),
				(int) (0.0578125f * su.getScreenHeight()));
		// Copies the size set just above into new RelativeLayout params so a top margin and
		// horizontal centering can be added.
		RelativeLayout.LayoutParams logoL = new RelativeLayout.LayoutParams(
				eff_logo.getLayoutParams());
		logoL.topMargin = (int) (0.015625f * su.getScreenHeight());
		logoL.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eff_logo.setLayoutParams(logoL);
		// back button
		RelativeLayout.LayoutParams bbL = new RelativeLayout.LayoutParams(
				eff_back.getLayoutParams());
		bbL.leftMargin = (int) (0.055555556f * su.getScreenWidth());
		bbL.addRule(RelativeLayout.CENTER_VERTICAL);
		eff_back.setLayoutParams(bbL);
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		int bodywidth = su.getScreenWidth() * 96 / 100;
		// The landscape body height is six sevenths of the screen: 1080 * 6 / 7 = 925 pixels after
		// truncation.
		int bodyheight = su.getScreenHeight() * 6 / 7;
		su.setViewLayoutParams(payBodyLayout, bodywidth, bodyheight);
		su.setViewLayoutParams(listView, 1.0f * 35 / 36, 0.546875f);
		promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.04f * su.getScreenHeight());
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenHeight() * 0.04f);
		// Spacing is 1/90 of the height: 12 px on a 1080 px tall screen.
		listView.setVerticalSpacing(su.getScreenHeight() / 90);
		// set head
		// title
		su.setViewLayoutParams(eff_title, su.getScreenWidth(),
				(int) (su.getScreenHeight() * 0.125f));
		// logo
		su.setViewLayoutParams(eff_logo,
				(int) (0.1828125f * su.getScreenWidth()),
				(int) (0.083333336f * su.getScreenHeight()));
		RelativeLayout.LayoutParams logoL = new RelativeLayout.LayoutParams(
				eff_logo.getLayoutParams());
		logoL.topMargin = (int) (0.020833334f * su.getScreenHeight());
		logoL.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eff_logo.setLayoutParams(logoL);
		// back button
		RelativeLayout.LayoutParams bbL = new RelativeLayout.LayoutParams(
				eff_back.getLayoutParams());
		bbL.leftMargin = (int) (0.1f * su.getScreenWidth());
		bbL.addRule(RelativeLayout.CENTER_VERTICAL);
		eff_back.setLayoutParams(bbL);

	}

	/**
	 * Used when the screen cannot continue. The key is resolved through ResLoader, and both the OK
	 * button and cancelling finish the activity.
	 */
	private void alertRedDialog(String message) {
		alert(ResLoader.getString(this, message),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						VelritoGooglePayActivity.this.finish();
					}
				});
	}

	private void alert(String message,
			DialogInterface.OnClickListener onClickListener) {
		View v = LayoutInflater
				.from(this)
				.inflate(
						this.getResources().getIdentifier("eff_dialog_title",
								"layout", this.getPackageName()), null, false);
		TextView title = (TextView) v
				.findViewById(getVelritoResId("eff_google_d_title", "id"));
		title.setText(message);

		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setView(title);
		bld.setNeutralButton(ResLoader.getString(this, "eff_pay_ok"),
				onClickListener);
		bld.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				VelritoGooglePayActivity.this.finish();
			}
		});
		bld.create();
		// Skips showing the dialog once the activity is finishing.
		if (!isFinishing())
			bld.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showLoading();
		// Remembers the tile so the later order and purchase replies act on this product; the
		// order request carries its sid.
		item = items.get(position);
		action.getOrders(uid,gameCode, sv, item.getSid(), roleId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true when the helper has consumed the result, so super only
		// sees results the helper did not claim.
		if (mHelper != null
				&& !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
