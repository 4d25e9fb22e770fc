package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK: Facebook login. No Facebook account exists on this machine, so a
 * login is cancelled unless a current token is set, and then succeeds with that token; the
 * outcome reaches the registered callback on the main looper.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		// Asked permissions are ignored here; the SDK requests them at login.
		final FacebookCallback<LoginResult> callback = this.callback;
		final AccessToken token = AccessToken.getCurrentAccessToken();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null) {
					callback.onSuccess(new LoginResult(token));
				} else {
					callback.onCancel();
				}
			}
		});
	}
}
