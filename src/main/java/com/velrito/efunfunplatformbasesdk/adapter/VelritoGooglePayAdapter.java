/*
 * Turns a list of purchasable items into list rows that each show a price, an equals sign and a
 * coin title, sized from the screen width and height given to the constructor. getView inflates or
 * reuses a row, looking up layout and view ids by name at run time. It splits the title on a
 * configurable key into a coin label and an optional description. It then sets widths, heights and
 * pixel text sizes as fractions of screenW and screenH. Values changed through the setters only
 * affect rows drawn afterwards.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;

import java.util.ArrayList;

public class VelritoGooglePayAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports zero, so getView is not asked for rows.
	 */
	private ArrayList<VelritoPlayItem> items;
	private Context context;
	private int screenH;
	private int screenW;
	private int orientation;

	
	public int getScreenH() {
		return screenH;
	}

	public void setScreenH(int screenH) {
		this.screenH = screenH;
	}

	public int getScreenW() {
		return screenW;
	}

	public void setScreenW(int screenW) {
		this.screenW = screenW;
	}

	public VelritoGooglePayAdapter(Context context,
                                   ArrayList<VelritoPlayItem> items, int screenH, int screenW){
		this.context = context;
		this.items = items;
		this.screenH = screenH;
		this.screenW = screenW;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(context.getResources().getIdentifier("velrito_googlepay_item", "layout",
					context.getPackageName()), parent, false);
			holder = new Holder();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every child view is looked up by resource name on each call, recycled or not, so the
		// holder is refreshed every time.
		holder.rootLayout = (LinearLayout) convertView.findViewById(context.getResources().getIdentifier("eff_google_item_root", "id",
				context.getPackageName()));
		holder.moneyText = (TextView) convertView
				.findViewById(context.getResources().getIdentifier("eff_google_item_money", "id",
						context.getPackageName()));
		holder.equalText = (TextView) convertView
				.findViewById(context.getResources().getIdentifier("eff_google_item_equal", "id",
						context.getPackageName()));

		holder.coinText = (TextView) convertView.findViewById(context.getResources().getIdentifier("eff_google_item_coin", "id",
				context.getPackageName()));
		holder.descText = (TextView)convertView.findViewById(context.getResources().getIdentifier("eff_google_item_coin_desc", "id",
				context.getPackageName()));
		LinearLayout descLinearlayout = (LinearLayout) convertView.findViewById(context.getResources().getIdentifier("eff_google_item_coin_desc_linearlayout", "id",
				context.getPackageName()));
		String splitKey = null;
		// A missing string resource makes getIdentifier return 0 and getString throw; the
		// exception is swallowed and the "#" fallback below is used.
		try {
			splitKey = context.getString(context.getResources().getIdentifier("eff_google_split_key", "string", context.getPackageName()));
		} catch (Exception e) {
		}
		if(splitKey == null || splitKey.trim().equals("")){
			splitKey = "#";
		}
		String descStrs = null;
		if(items.get(position).getTitle().indexOf(splitKey)>-1){
			// Mapping the key to "#" lets one split serve any key; with key "|", title "100
			// coins|bonus 10" gives coin "100 coins" and description "bonus 10". A title that
			// already holds "#" splits on it too, and any count of parts other than two shows the
			// whole text and hides the description.
			descStrs = items.get(position).getTitle().replace(splitKey,"#");
			String[] splitStr = descStrs.split("#");
			if(splitStr!=null&&splitStr.length==2){
				holder.coinText.setText(splitStr[0]);
				holder.descText.setText(splitStr[1]);
				descLinearlayout.setVisibility(View.VISIBLE);
			}else{
				holder.coinText.setText(descStrs);
				descLinearlayout.setVisibility(View.GONE);
			}
		}else{
			holder.coinText.setText(items.get(position).getTitle());
			descLinearlayout.setVisibility(View.GONE);
		}
		holder.moneyText.setText(items.get(position).getUsd());
		holder.equalText.setText("=");
		// Integer math multiplies before dividing; with screenW 1080 and screenH 1920 the row is
		// 1036 by 192, money and coin are 432 wide, and the equals sign is 108 wide.
		setViewLayoutParams(holder.rootLayout, screenW * 96/100, screenH * 1/10);
		setViewLayoutParams(holder.moneyText, screenW * 40/100, screenH * 1/10);
		setViewLayoutParams(holder.equalText, screenW * 1/10, screenH * 1/10);
		setViewLayoutParams(holder.coinText, screenW * 40/100, screenH * 1/10);
		// In landscape the height is the short side, so larger fractions of it are used; screenH
		// 1080 gives money text of 51.84 px.
		if (screenW > screenH) {
			holder.moneyText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH * 0.048f);
			holder.equalText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH * 0.08f);
			holder.coinText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH * 0.048f);
			holder.descText
			.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH * 0.03f);
		} else {
			holder.moneyText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH * 0.032f);
			holder.equalText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH * 0.06f);
			holder.coinText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH * 0.032f);
			holder.descText
			.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH * 0.024f);
		}
		return convertView;
	}

	/**
	 * Requires the view to already have layout params, which inflating against the parent gives;
	 * they are changed in place and set again so the view lays out anew.
	 */
	protected void setViewLayoutParams(View view, int w, int h) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = h;
		params.width = w;
		view.setLayoutParams(params);
	}

	class Holder {
		public LinearLayout rootLayout;
		public TextView moneyText;
		public TextView equalText;
		public TextView coinText;
		public TextView descText;
	}
}
