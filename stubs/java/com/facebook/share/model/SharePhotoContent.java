package com.facebook.share.model;

import java.util.List;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class SharePhotoContent {
	public static class Builder {
		public Builder setPhotos(List<SharePhoto> photos) {
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent();
		}
	}
}
