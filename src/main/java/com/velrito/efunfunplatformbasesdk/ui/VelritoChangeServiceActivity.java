/*
 * init reads the user from the launching intent and asks the server-list action for that login id
 * while a loading dialog shows. On reply code 1000 the server names fill a simple list in the same
 * order as the kept servers list, so a tapped row's position indexes straight into it. Other codes
 * and failures show the list-failure text with the code.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoServerListAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Change server: lists the platform's servers; the chosen one is saved, given to the change
 * service listener, and the screen closes.
 */
@ContentViewInject(defType = "layout", name = "velrito_change_service")
public class VelritoChangeServiceActivity extends VelritoBaseView implements
		AdapterView.OnItemClickListener {
	@ViewInject(name = "eff_service_list")
	private ListView listView;
	@ActionInject
	private VelritoServerListAction action;
	/**
	 * Filled by the 1000 reply, at the same moment the rows appear.
	 */
	private ArrayList<VelritoServerInfo> servers;

	@Override
	public void init() {
		super.init();
		VelritoUser user = getIntent().getParcelableExtra("userinfo");
		listView.setOnItemClickListener(this);
		showLoading();
		// The userinfo extra is required here; getLoginId is called on it directly.
		action.getServerList(user.getLoginId());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestSuccess(Form form) {
		disLoading();
		int code = (Integer) form.getData().get("code");
		if (code == 1000) {
			// The action puts an ArrayList of VelritoServerInfo under servers, which is why this
			// unchecked cast holds.
			servers = (ArrayList<VelritoServerInfo>) form.getData().get("servers");
			List<String> names = new ArrayList<String>();
			for (VelritoServerInfo server : servers) {
				names.add(server.getName());
			}
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		} else {
			showToast(getResString("eff_service_list_fail") + ":" + code);
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("eff_service_list_fail") + ":" + form.getData().get("code"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VelritoServerInfo server = servers.get(position);
		VelritoBasePlatform.getInstance().saveServerInfo(this, server);
		VelritoBasePlatform.getInstance().getServiceListener().changeSuccess(server);
		finish();
	}
}
