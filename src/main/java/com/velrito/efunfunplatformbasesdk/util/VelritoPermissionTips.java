/*
 * A modal dialog that lists the permissions being requested as a horizontal row of icons with
 * descriptions, plus a button to continue. The first show() runs onCreate, which loads the layout
 * and calls showView to size the views, build the adapter and wire the button. setText then fills
 * the adapter's list, so it must come after that first show. showTips does both steps on the main
 * thread, and the button calls the registered onNext before closing the dialog.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.adapter.VelritoPermissionAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPermissionInfo;
import com.velrito.efunfunplatformbasesdk.permission.VelritoPermissionsGroup;
import com.velrito.view.ResLoader;

import java.util.ArrayList;
import java.util.List;

public class VelritoPermissionTips extends Dialog {

	// 用于切换到主线程显示
	private Handler handler = new Handler(Looper.getMainLooper());
	private TextView velrito_permission_title;
	private TextView velrito_permission_msg;
	private Button velrito_permission_next;
	private LinearLayout velrito_layout;
	private LinearLayout velrito_layout_inner;
	private HorizontalScrollView velrito_hsv;
	private Activity activity;
	private onClickListener clickListener;
	private GridView velrito_gridview;
	private List<VelritoPermissionInfo> listPermission;
	private VelritoPermissionAdapter mGDPermissionAdapter;
	private VelritoAutoUtil autoUtil;
	
	/**
	 * The dialog style is looked up by name in the activity's package.
	 */
	public VelritoPermissionTips(Activity context) {
		super(
				context,
				context.getResources().getIdentifier(
						"velrito_tips_style", "style", context.getPackageName()));
		activity = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(activity.getResources().getIdentifier(
				"velrito_permission_tips", "layout", activity.getPackageName()));
		// Not cancelable, so back presses and outside touches leave it open. It closes only
		// through the next button or cancelTps.
		setCancelable(false);
		showView();
	}

	public void showView() {
		// autoUtil is created here and used again by setText, so setText depends on onCreate
		// having run.
		autoUtil = new VelritoAutoUtil();
		autoUtil.initAutoSize(activity);
		// 设置对话框大小
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window size comes from autoUtil's scaling of 1000 by 980.
		lp.width = (int) autoUtil.getAutoSize(1000f);
		lp.height = (int) autoUtil.getAutoSize(980f);
		getWindow().setAttributes(lp);

		velrito_permission_title = (TextView) findViewById(activity
				.getResources().getIdentifier("velrito_permission_title", "id",
						activity.getPackageName()));
		velrito_permission_msg = (TextView) findViewById(activity
				.getResources().getIdentifier("velrito_permission_msg", "id",
						activity.getPackageName()));
		velrito_gridview = (GridView) findViewById(activity
				.getResources().getIdentifier("velrito_gridview", "id",
						activity.getPackageName()));
		velrito_permission_next = (Button) findViewById(activity
				.getResources().getIdentifier("velrito_permission_next", "id",
						activity.getPackageName()));
		velrito_layout = (LinearLayout) findViewById(activity
				.getResources().getIdentifier("velrito_layout", "id",
						activity.getPackageName()));
		velrito_layout_inner = (LinearLayout) findViewById(activity
				.getResources().getIdentifier("velrito_layout_inner", "id",
						activity.getPackageName()));
		velrito_hsv = (HorizontalScrollView) findViewById(activity
				.getResources().getIdentifier("velrito_hsv", "id",
						activity.getPackageName()));
		velrito_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter holds this same list, so setText refills it in place and only has to notify
		// the adapter.
		listPermission = new ArrayList<VelritoPermissionInfo>();
		mGDPermissionAdapter = new VelritoPermissionAdapter(activity,listPermission);
		velrito_gridview.setAdapter(mGDPermissionAdapter);
		// The title and message each join their strings with the app_name string, all read through
		// ResLoader.
		velrito_permission_title.setText(ResLoader.getString(activity, "velrito_permission_tpis_title")
				+ ResLoader.getString(activity, "app_name"));
		velrito_permission_msg.setText(ResLoader.getString(activity, "velrito_permission_tpis_msg1") + ResLoader.getString(activity, "app_name") + ResLoader.getString(activity, "velrito_permission_tpis_msg2"));
		
		velrito_permission_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is optional; the dialog closes whether or not one is set.
				if (clickListener != null) {
					clickListener.onNext();
				}
				cancelTps();
			}
		});
		
		autoUtil.setViewLayoutMargin(velrito_layout_inner, 20F, 3);
		autoUtil.setViewLayoutMargin(velrito_layout_inner, 20F, 4);
		
		velrito_permission_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoUtil.getAutoSize(60F));
		autoUtil.setViewLayoutMargin(velrito_permission_title, 80F, 1);
		
		velrito_permission_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoUtil.getAutoSize(30F));
		autoUtil.setViewLayoutMargin(velrito_permission_msg, 50F, 1);
		
		autoUtil.setViewLayoutMargin(velrito_hsv, 50F, 1);
		
		velrito_permission_next.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoUtil.getAutoSize(50F));
		autoUtil.setViewLayoutMargin(velrito_permission_next, 20F, 1);
		autoUtil.setViewLayoutMargin(velrito_permission_next, 20F, 2);
	}

	/**
	 * Builds one entry for each permission that VelritoPermissionsGroup.getCheckType maps to a
	 * type other than -1, and leaves the rest out. The grid gets one column per entry with no
	 * stretching. Its width is therefore one column, plus a column and a gap for each further
	 * entry. With scaled column W and gap S, three entries give W + 2(W + S); if W were 200 and S
	 * 25, that is 650.
	 */
	public VelritoPermissionTips setText(List<String> list) {
		// Earlier entries are dropped, so a repeated call replaces the row instead of adding to
		// it.
		listPermission.clear();
		for(String mPermission : list){
			int type = VelritoPermissionsGroup.getCheckType(mPermission);
			if(type!=-1){
				VelritoPermissionInfo info = new VelritoPermissionInfo();
				// Icon and text resources are picked by type number, for example type 2 gives
				// "velrito_permission_icon2".
				info.setIcon(ResLoader.getDrawable(activity, "velrito_permission_icon"+type));
				info.setDescription(ResLoader.getString(activity, "velrito_permission_text"+type));
				listPermission.add(info);
			}
		}
		int size = listPermission.size();
		int weight = (int) autoUtil.getAutoSize(200F);
		int mHorizontalSpacing = (int) autoUtil.getAutoSize(25F);
		int high = (int) autoUtil.getAutoSize(350F);
		int allWeight = weight;
		// With one entry or none, the width stays one column. With none, the column count is set
		// to 0.
		if(listPermission.size()>1){
			allWeight = weight + (weight + mHorizontalSpacing) * (size - 1);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWeight, high);
		velrito_gridview.setLayoutParams(params);
		velrito_gridview.setColumnWidth(weight);
		velrito_gridview.setHorizontalSpacing(mHorizontalSpacing);
		velrito_gridview.setStretchMode(GridView.NO_STRETCH);
		velrito_gridview.setNumColumns(size);
		mGDPermissionAdapter.notifyDataSetChanged();
		return this;
	}

	public VelritoPermissionTips setOnClickListener(onClickListener l) {
		clickListener = l;
		return this;
	}

	public void showTips(final List<String> list) {
		if (!isShowing()) {
			// isShowing is checked on the calling thread. show and setText then run on the main
			// looper, show first, because setText needs the views and list that onCreate builds
			// during the first show.
			handler.post(new Runnable() {
				@Override
				public void run() {
					show();
					setText(list);
				}
			});
		}
	}

	public void cancelTps() {
		// Does nothing when the dialog is not showing.
		if (isShowing()) {
			cancel();
		}
	}

	/**
	 * Implemented by callers to learn that the user pressed the next button.
	 */
	public static interface onClickListener {
		public void onNext();
	}
}
