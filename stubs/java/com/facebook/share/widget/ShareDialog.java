package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class ShareDialog {
	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		return false;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
	}

	public void show(Object content) {
	}
}
