package com.facebook.share.model;

import android.graphics.Bitmap;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class SharePhoto {
	public static class Builder {
		public Builder setBitmap(Bitmap bitmap) {
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto();
		}
	}
}
