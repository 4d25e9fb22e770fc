package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class GameRequestDialog {
	public static class Result {
		public String getRequestId() {
			return null;
		}

		public List<String> getRequestRecipients() {
			return null;
		}
	}

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
	}

	public boolean canShow(GameRequestContent content) {
		return false;
	}

	public void show(GameRequestContent content) {
	}
}
