package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.SharePhotoContent;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class ShareApi {
	public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
	}
}
