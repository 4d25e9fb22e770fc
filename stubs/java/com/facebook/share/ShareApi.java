package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK: sharing without a dialog; it posts success to the callback on
 * the main looper.
 */
public class ShareApi {
	public static void share(SharePhotoContent content, final FacebookCallback<Sharer.Result> callback) {
		// Content is ignored; the SDK uploads it through Graph.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(new Sharer.Result());
			}
		});
	}
}
