package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Stand-in for the Facebook SDK: what the share, app invite and game request dialogs share. A
 * dialog can always show; it keeps the content it was shown with (lastShown, for a look from
 * tests) and posts success with the result for that content to its callback on the main looper.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {
	public static Object lastShown;

	private FacebookCallback<RESULT> callback;

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
		this.callback = callback;
	}

	public boolean canShow(CONTENT content) {
		return true;
	}

	public void show(CONTENT content) {
		lastShown = content;
		final FacebookCallback<RESULT> callback = this.callback;
		final RESULT result = resultFor(content);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Throws if no callback was registered; the SDK's dialogs need none.
				callback.onSuccess(result);
			}
		});
	}

	protected abstract RESULT resultFor(CONTENT content);
}
