/*
 * Starts a Facebook login with the public_profile and user_friends read permissions as soon as the
 * activity is created, hands the outcome to the platform's Facebook login listener, then closes.
 * The CallbackManager built in onCreate is registered with the platform and also fed every
 * activity result, so the login screen's result comes back through onActivityResult into
 * onSuccess, onCancel or onError, each of which ends in loginResult.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook login through LoginManager; tells the platform's Facebook login listener the outcome
 * and the Facebook user id, then closes. It has no layout of its own.
 */
public class VelritoFacebookLoginActivity extends VelritoBaseView implements FacebookCallback<LoginResult> {

	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		VelritoBasePlatform.getInstance().registerCallbackFB(callbackManager, this);
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
	}

	@Override
	public void onSuccess(LoginResult result) {
		loginResult(true, result.getAccessToken().getUserId());
	}

	@Override
	public void onCancel() {
		loginResult(false, null);
	}

	@Override
	public void onError(FacebookException error) {
		loginResult(false, null);
	}

	/**
	 * Cancel and error both report false with a null user id, so the listener cannot tell them
	 * apart.
	 */
	private void loginResult(boolean ok, String fbUserId) {
		VelritoBasePlatform.getInstance().getfBLoginListener().onFbLoginResult(ok, fbUserId);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the login screen's result to the manager; this is how the Facebook SDK's
		// outcome reaches the three callbacks above.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
