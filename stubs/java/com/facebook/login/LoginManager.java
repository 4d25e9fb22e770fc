package com.facebook.login;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class LoginManager {
	public static LoginManager getInstance() {
		return null;
	}

	public void logOut() {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
	}
}
