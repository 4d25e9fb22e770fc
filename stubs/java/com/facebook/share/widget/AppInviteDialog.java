package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK: the app invite dialog; it reports the invite sent.
 */
public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
	public static class Result {
	}

	public AppInviteDialog(Activity activity) {
	}

	@Override
	protected Result resultFor(AppInviteContent content) {
		return new Result();
	}
}
