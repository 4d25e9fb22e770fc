/*
 * Opens a Facebook directed-request dialog for a friend list supplied by the caller. The user,
 * server, friends, title and message come from intent extras and go to VelritoFacebookUtil
 * together with a new CallbackManager. onActivityResult forwards activity results to that same
 * manager. The request callbacks from the base view do nothing here.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoFacebookUtil;
import com.facebook.CallbackManager;

import java.util.List;

public class VelritoFaceBookInviteFriends extends VelritoBaseView {


    /**
     * Created in onCreate before the dialog opens, and used again in onActivityResult, so it must
     * exist before any result arrives.
     */
    private CallbackManager callbackManager;

    private VelritoUser user;
    private VelritoServerInfo serverInfo;
    private List<VelritoFBFriend> fbFriends;
    private String title;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All inputs come from intent extras. getIntent() is not null-checked here, unlike the
        // splash activity.
        user = getIntent().getParcelableExtra("user");
        serverInfo = getIntent().getParcelableExtra("server");
        // Unchecked cast. The extra must be a serializable List of VelritoFBFriend; if it is
        // absent, null is passed on.
        fbFriends = (List<VelritoFBFriend>) getIntent().getSerializableExtra("fbFriends");
        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        callbackManager = CallbackManager.Factory.create();
        VelritoFacebookUtil.showDialogForDirectedRequests(this, user, serverInfo, fbFriends, title, message, callbackManager);
    }

    @Override
    public void requestSuccess(Form form) {

    }

    @Override
    public void requestFail(Form form) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets Facebook callbacks registered on this manager receive the outcome of the
        // dialog.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
