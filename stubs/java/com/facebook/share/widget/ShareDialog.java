package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;

/**
 * Stand-in for the Facebook SDK: the share dialog; it shows any content and reports it shared.
 */
public class ShareDialog extends FacebookDialogBase<Object, Sharer.Result> {
	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	@Override
	protected Sharer.Result resultFor(Object content) {
		return new Sharer.Result();
	}
}
