/*
 * Turns the pay request it receives into the extras the Google pay screen reads: the login id as
 * uid, the server id and name, the game code, the role name and role id; then it starts that
 * screen and closes itself, all in init.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

/**
 * The pay entry: opens the Google Play pay screen for the user, server and role it was given and
 * closes.
 */
public class VelritoPayIndexActivty extends VelritoBaseView {

	@Override
	public void init() {
		super.init();
		// Both parcelables must be present, or the getters below throw.
		VelritoUser user = getIntent().getParcelableExtra("userinfo");
		VelritoServerInfo server = getIntent().getParcelableExtra("serverinfo");
		Intent intent = new Intent(this, VelritoGooglePayActivity.class);
		intent.putExtra("uid", user.getLoginId());
		intent.putExtra("sv", server.getServerid());
		intent.putExtra("gameCode", VelritoConstant.GAME_CODE);
		intent.putExtra("serverName", server.getName());
		intent.putExtra("roleName", getIntent().getStringExtra("role"));
		intent.putExtra("rid", getIntent().getStringExtra("rid"));
		startActivity(intent);
		finish();
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
