/*
 * Login page whose two buttons are bound by annotation to onClick. The Google button passes the
 * login type on to the Google login screen and closes this page. The Facebook button asks the
 * platform for a Facebook login and, on success, sends the Facebook user id through the injected
 * partner login action, whose answer comes back to requestSuccess or requestFail. A successful
 * partner login is finished by the Google screen's shared partnerLoginResult, so both routes end
 * the same way.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBLoginListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * The login page: a Google login (its own screen) or a Facebook login, each then a partner login
 * on the platform.
 */
@ContentViewInject(name = "velrito_login", defType = "layout")
public class VelritoLoginActivity extends VelritoBaseView {
	@ViewInject(defType = "id", name = "velrito_login_google", onClick = "onClick")
	private Button googleButton;
	@ViewInject(defType = "id", name = "velrito_login_facebook", onClick = "onClick")
	private Button facebookButton;
	@ActionInject
	private VelritoPartnerLoginAction action;
	private String loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept to hand on to the Google screen and to partnerLoginResult.
		loginType = getIntent().getStringExtra("logintype");
	}

	public void onClick(View v) {
		if (v == googleButton) {
			Intent intent = new Intent(this, VelritoGoogleLoginActivity.class);
			intent.putExtra("logintype", loginType);
			startActivity(intent);
			finish();
		} else if (v == facebookButton) {
			VelritoBasePlatform.getInstance().fbLogin(this, new VelritoFBLoginListener() {
				@Override
				public void onFbLoginResult(boolean result, String fbUserId) {
					// A failed or cancelled Facebook login does nothing here, so the page stays
					// open for another try.
					if (result) {
						showLoading();
						action.partyLogin(fbUserId, "GET/allGame/fb.do", "fb", true);
					}
				}
			});
		}
	}

	@Override
	public void requestSuccess(Form form) {
		VelritoGoogleLoginActivity.partnerLoginResult(this, form, loginType);
	}

	@Override
	public void requestFail(Form form) {
		// Takes down the loading view shown before the partner request.
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
}
