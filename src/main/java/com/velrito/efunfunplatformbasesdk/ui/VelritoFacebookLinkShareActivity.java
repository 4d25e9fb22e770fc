package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a link through Facebook's share dialog (extras title and the optional description, link
 * and picture), as VelritoFacebookPhotoActivity does for a photo; tells the platform's share
 * listener the outcome, then closes. It has no layout of its own.
 */
public class VelritoFacebookLinkShareActivity extends VelritoBaseView implements FacebookCallback<Sharer.Result> {

	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the dialog registers with it; the dialog's outcome reaches this activity
		// only through this manager.
		callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, this);
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle(getIntent().getStringExtra("title"))
				.setContentDescription(getIntent().getStringExtra("description"))
				.setContentUrl(toUri(getIntent().getStringExtra("link")))
				.setImageUrl(toUri(getIntent().getStringExtra("picture"))).build();
		// The dialog's answer comes back in onActivityResult, which forwards it; only then does
		// onSuccess, onCancel or onError run.
		shareDialog.show(content);
	}

	/**
	 * The platform leaves out the extras it was given null.
	 */
	private Uri toUri(String url) {
		return url == null ? null : Uri.parse(url);
	}

	@Override
	public void onSuccess(Sharer.Result result) {
		shareResult(true);
	}

	@Override
	public void onCancel() {
		shareResult(false);
	}

	@Override
	public void onError(FacebookException error) {
		shareResult(false);
	}

	private void shareResult(boolean ok) {
		// Every outcome ends here, so the share listener is told once for each dialog and the
		// activity closes.
		VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(ok);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward no share callback runs and the activity stays open with no layout.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
