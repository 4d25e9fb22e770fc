/*
 * Supplies rows for a list of VelritoPermissionInfo items, each showing an icon and a description.
 * The row layout and its view ids are looked up by name at runtime. Views are sized from the
 * screen width when a row is first inflated, then reused through a ViewHolder kept in the view's
 * tag.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPermissionInfo;
import com.velrito.utils.ScreenUtil;

import java.util.List;

public class VelritoPermissionAdapter extends BaseAdapter {

	private Context context;
	private List<VelritoPermissionInfo> list;
	private ScreenUtil screenUtil;

	/**
	 * context must be an Activity, because it is cast to one here and in getView. The list is kept
	 * by reference, not copied.
	 */
	public VelritoPermissionAdapter(Context context,
			List<VelritoPermissionInfo> list) {
		this.context = context;
		this.list = list;
		screenUtil = new ScreenUtil();
		screenUtil.setWidthAndHeightByActivity((Activity) context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Sizing runs only when a row is inflated; a recycled convertView keeps the sizes it got
		// the first time.
		if (convertView == null) {
			convertView = View.inflate(
					context,
					context.getResources().getIdentifier(
							"velrito_permission_tips_item", "layout",
							context.getPackageName()), null);
			holder = new ViewHolder();
			holder.velrito_permission_tips_icon = (ImageView) convertView
					.findViewById(context.getResources().getIdentifier(
							"velrito_permission_tips_icon", "id",
							context.getPackageName()));
			holder.velrito_permission_tips_description = (TextView) convertView
					.findViewById(context
							.getResources()
							.getIdentifier("velrito_permission_tips_description", "id",context.getPackageName()));
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int screenWidth = dm.widthPixels;
			// On a 1080-pixel-wide screen, the icon side is (int)(1080 × 0.18518518) = 199 px and
			// the text size comes out at about 35 px.
			int base = (int)(screenWidth*0.18518518f);
			// This cast requires the icon's parent in the row layout to be a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.velrito_permission_tips_icon.getLayoutParams();
			params.width = base;
			params.height = base;
			holder.velrito_permission_tips_icon.setLayoutParams(params);
			screenUtil.setViewLayoutMargin(holder.velrito_permission_tips_description, 0.018518519f, 1);
			holder.velrito_permission_tips_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032407407f * screenWidth);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Content is bound on every call, for new and recycled rows alike.
		VelritoPermissionInfo permissionInfo = list.get(position);
		holder.velrito_permission_tips_icon.setImageDrawable(permissionInfo.getIcon());
		holder.velrito_permission_tips_description.setText(permissionInfo.getDescription());
		return convertView;
	}

	public class ViewHolder {
		private ImageView velrito_permission_tips_icon;
		private TextView velrito_permission_tips_description;
	}

}
