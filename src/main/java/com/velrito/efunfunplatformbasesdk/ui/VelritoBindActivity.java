/*
 * The bind button's click handler reads the user, the server and the bindtype, role and rid
 * strings from the launching intent and passes them, with the typed fields, to the bind action;
 * the reply comes back through requestSuccess or requestFail. Only reply code 1000 counts as
 * success; other codes and failed requests just show the bind-failure text with the code.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBindAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * Binds the guest to an account and password; the bound user becomes the stored login, goes to the
 * bind listener and the screen closes.
 */
@ContentViewInject(defType = "layout", name = "velrito_bind")
public class VelritoBindActivity extends VelritoBaseView {
	@ViewInject(name = "eff_bind_account")
	private EditText accountEdit;
	@ViewInject(name = "eff_bind_password")
	private EditText passwordEdit;
	@ViewInject(name = "eff_bind_button", onClick = "bind")
	private Button bindButton;
	@ActionInject
	private VelritoBindAction action;
	/**
	 * The account is captured at click time, so the value saved on success is what was sent, even
	 * if the field is edited while the request runs.
	 */
	private String account;

	public void bind(View v) {
		Intent intent = getIntent();
		VelritoUser user = intent.getParcelableExtra("userinfo");
		VelritoServerInfo server = intent.getParcelableExtra("serverinfo");
		account = accountEdit.getText().toString();
		showLoading();
		// A missing serverinfo extra sends a null server id instead of failing.
		action.bindGuest(user, account, passwordEdit.getText().toString(),
				server == null ? null : server.getServerid(), intent.getStringExtra("bindtype"),
				intent.getStringExtra("role"), intent.getStringExtra("rid"));
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		int code = (Integer) form.getData().get("code");
		if (code == 1000) {
			VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
			// Bind state and account are recorded before the listener runs and before finish.
			platform.setIsBindState(this, true);
			platform.setBindAccount(this, account);
			VelritoUser user = (VelritoUser) form.getData().get("userinfo");
			platform.saveLoginInfo(this, user, true, "normallogin");
			platform.getBindListener().onBindResult(user);
			finish();
		} else {
			showToast(getResString("eff_bind_fail") + ":" + code);
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("eff_bind_fail") + ":" + form.getData().get("code"));
	}
}
