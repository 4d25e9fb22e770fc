/*
 * Shares one bitmap, taken from VelritoBasePlatform, to Facebook as a single-photo post, reports
 * the outcome to the platform's share listener and closes. If no bitmap is waiting, onCreate
 * reports false and exits at once. Otherwise it wires a ShareDialog to a CallbackManager and calls
 * postPhoto, which uses the dialog, falls back to a direct ShareApi post, or else fails. Dialog
 * results return through onActivityResult into the CallbackManager and then to shareCallback. The
 * platform's bitmap is recycled in onDestroy and on the failure path.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class VelritoFacebookPhotoActivity extends VelritoBaseView {
	
	/**
	 * Local reference to the platform's shared bitmap; onDestroy clears it before the platform
	 * copy is recycled.
	 */
	private Bitmap mFaceBookSharedBitmap;
	private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Evaluated once in onCreate, before postPhoto reads it.
     */
    private boolean canPresentShareDialogWithPhotos;
    private String language;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = VelritoSDKUtil.getLanguage();
        // With no bitmap there is nothing to share, so the listener gets false and the activity
        // closes before any Facebook objects are created.
        if(VelritoBasePlatform.getFaceBookSharedBitmap() == null){
        	if("zh".equalsIgnoreCase(language)){
            	showToast("分享圖片異常，請重試。");
            }else{
            	showToast("Share photos is empty!Please try again.");
            }
        	Log.e("VelritoFacebookPhotoActivity", "Share photos is empty!Please try again.");
        	VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(false);
			finish();
			return;
        }
        mFaceBookSharedBitmap = VelritoBasePlatform.getFaceBookSharedBitmap();
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Registering with callbackManager lets onActivityResult route the dialog's outcome to
        // shareCallback.
        shareDialog.registerCallback(callbackManager, shareCallback);
        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
        postPhoto();
    }

    /**
     * Created at construction, so it already exists when onCreate registers it. flag starts false
     * and only onSuccess sets it, so cancel and error report false unless a success already ran on
     * this instance.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
    	boolean flag = false;
		@Override
		public void onSuccess(Sharer.Result result) {
			flag = true;
			VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(flag);
			finish();
		}
		
		@Override
		public void onCancel() {
			finish();
			VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(flag);
		}
		
		@Override
		public void onError(FacebookException error) {
			finish();
			VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(flag);
		}
		
	};
	
	@Override
	protected void onDestroy() {
		mFaceBookSharedBitmap = null;
		VelritoBasePlatform.recyclingFaceBookSharedBitmap();
		super.onDestroy();
	}

    private void postPhoto() {
    	SharePhoto photo = new SharePhoto.Builder().setBitmap(mFaceBookSharedBitmap).build();
        List<SharePhoto> photos = new ArrayList<SharePhoto>();
        photos.add(photo);

        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(photos).build();
        // Fallback order: the native dialog first, then a direct post when the current token holds
        // publish_actions, otherwise report false and close.
        if (canPresentShareDialogWithPhotos) {
            shareDialog.show(content);
        } else if ( hasPublishPermission() ) {
            ShareApi.share(content, shareCallback);
        } else {
        	VelritoBasePlatform.recyclingFaceBookSharedBitmap();
        	if("zh".equalsIgnoreCase(language)){
        		showToast("您需要安装版本 7.0 或以上的原生 Android 版 Facebook 应用。" );
            }else{
            	showToast("You need the native Facebook for Android app installed, version 7.0 or higher." );
            }
        	Log.e("VelritoFacebookPhotoActivity", "You need the native Facebook for Android app installed, version 7.0 or higher." );
        	finish();
        	VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(false);
        }
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A null token means there is no logged-in session, which counts as no permission.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is needed: without it shareCallback is never called for shares made
        // through the dialog.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

	@Override
    public void requestSuccess(Form form) {
		
	}

	@Override
	public void requestFail(Form form) {
		
	}
}
