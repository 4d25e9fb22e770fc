/*
 * Turns a list of permission entries into rows with an icon and a description, scaled with
 * ScreenUtil and VelritoAutoUtil. The constructor casts the context to Activity for both helpers,
 * so it must be given an Activity. getView sizes a row only when it creates it, keeps the views in
 * a ViewHolder, and binds the icon and text on every call.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPermissionInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoAutoUtil;
import com.velrito.utils.ScreenUtil;

import java.util.List;

public class VelritoPermissionAdapter extends BaseAdapter {

	private Context context;
	private List<VelritoPermissionInfo> list;
	private ScreenUtil screenUtil;
	private VelritoAutoUtil autoUtil;

	public VelritoPermissionAdapter(Context context, List<VelritoPermissionInfo> list) {
		this.context = context;
		this.list = list;
		// A Context that is not an Activity fails here with a ClassCastException.
		screenUtil=new ScreenUtil();
		screenUtil.setWidthAndHeightByActivity((Activity) context);
		autoUtil=new VelritoAutoUtil();
		autoUtil.initAutoSize((Activity) context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;  
        if (convertView == null) {
            convertView = View.inflate(context, context.getResources().getIdentifier("velrito_permission_tips_item", "layout", context.getPackageName()), null);
            vh = new ViewHolder(); 
            vh.velrito_permission_tips_icon = (ImageView) convertView.findViewById(context.getResources().getIdentifier("velrito_permission_tips_icon", "id", context.getPackageName()));
            vh.velrito_permission_tips_description = (TextView) convertView.findViewById(context.getResources().getIdentifier("velrito_permission_tips_description", "id", context.getPackageName()));
    		// The icon is made square with getAutoSize(200.0f) for both sides; the cast requires
    		// the icon's parent in the layout to be a LinearLayout.
    		int iconSize = (int) autoUtil.getAutoSize(200.0f);
	    	LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) vh.velrito_permission_tips_icon.getLayoutParams();
	    	lp.width=iconSize;
	    	lp.height=iconSize;
	    	vh.velrito_permission_tips_icon.setLayoutParams(lp);
            // The orientation is read only when a row is created, so recycled rows keep their
            // first margin and text size; in any orientation other than these two, the layout's
            // own values stay.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {			    	
		    	screenUtil.setViewLayoutMargin(vh.velrito_permission_tips_description, 0.010416667f, 1);
		    	vh.velrito_permission_tips_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoUtil.getAutoSize(35.0f));
            }else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    	screenUtil.setViewLayoutMargin(vh.velrito_permission_tips_description, 0.018518519f, 1);
		    	vh.velrito_permission_tips_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoUtil.getAutoSize(35.0f));
            }
            convertView.setTag(vh);
        }else{
        	vh = (ViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike, so a reused row never shows stale content.
        VelritoPermissionInfo permissionInfo = list.get(position);
        vh.velrito_permission_tips_icon.setImageDrawable(permissionInfo.getIcon());
        vh.velrito_permission_tips_description.setText(permissionInfo.getDescription());
		return convertView;
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike the pay adapter there is no null check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Its private fields are still reachable from the enclosing adapter because the class is
	 * nested.
	 */
	public class ViewHolder{
		private ImageView velrito_permission_tips_icon;
		private TextView velrito_permission_tips_description;
	}


}
