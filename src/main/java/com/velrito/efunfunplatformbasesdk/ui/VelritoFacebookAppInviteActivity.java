/*
 * Opening this screen immediately builds the invite content from the two intent extras and shows
 * Facebook's dialog, with its result registered to a CallbackManager. onActivityResult forwards
 * results to that manager, which calls onSuccess, onCancel or onError. Each of these goes through
 * inviteResult, so the listener gets true only on success and the activity finishes in every case.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

/**
 * Shows Facebook's app invite dialog for the extras appLinkUrl and previewImageUrl; tells the
 * platform's app invite listener the outcome, then closes. It has no layout of its own.
 */
public class VelritoFacebookAppInviteActivity extends VelritoBaseView implements FacebookCallback<AppInviteDialog.Result> {

	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No ContentViewInject is present, so the base onCreate sets no layout and finds nothing
		// to inject before the dialog is built here.
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		AppInviteDialog appInviteDialog = new AppInviteDialog(this);
		appInviteDialog.registerCallback(callbackManager, this);
		AppInviteContent content = new AppInviteContent.Builder()
				.setApplinkUrl(getIntent().getStringExtra("appLinkUrl"))
				.setPreviewImageUrl(getIntent().getStringExtra("previewImageUrl")).build();
		appInviteDialog.show(content);
	}

	@Override
	public void onSuccess(AppInviteDialog.Result result) {
		inviteResult(true);
	}

	@Override
	public void onCancel() {
		inviteResult(false);
	}

	@Override
	public void onError(FacebookException error) {
		inviteResult(false);
	}

	private void inviteResult(boolean ok) {
		VelritoBasePlatform.getInstance().getFbAppInviteListener().onAppInviteCallBack(ok);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the dialog's outcome never reaches the callbacks, and the
		// activity would stay open.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
