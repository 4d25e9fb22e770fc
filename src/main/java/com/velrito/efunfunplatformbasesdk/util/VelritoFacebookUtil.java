/*
 * Fetches a Facebook user's invitable friends through the Graph API and shows a game-request
 * dialog that invites chosen friends. Each result goes to listeners obtained from
 * VelritoBasePlatform.getInstance(). requestFri runs its Graph call asynchronously and hands the
 * returned "data" array to setInvitableFri, which turns it into VelritoFBFriend objects and
 * reports code 200, 201 or 202. showDialogForDirectedRequests builds the dialog. On success,
 * compareSavedRecipientList merges the recipients into a per-user, per-server set in the "velrito"
 * preference file and reports which of them are new.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;
import com.velrito.efunfunplatformbasesdk.dto.VelritoFaceBookInviteFriendResult;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers for Facebook invitable-friend lookup and game-request invites; every result goes to
 * listeners held by VelritoBasePlatform.
 */
public class VelritoFacebookUtil {

    protected static final String TAG = "VelritoFacebookUtil";
    private static final String VELRITO = "velrito";


    /**
     * ----------------------------------------------------------------------------------------
     * 获取可邀请好友
     * <p>
     * 结果说明:
     * case 200:结果为200时，代表已获得可邀请好友名单，List中有数据
     * case 201:代表请求失败
     * case 202:代表玩家无可邀请好友
     */
    public static void requestFri(String fbUserId) {
        // Any exception while building or starting the request is reported as 201, on the same
        // listener the callback uses.
        try {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(), "/" + fbUserId + "/invitable_friends",
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            // This runs when the Graph response arrives. A non-null error means
                            // the request failed and gives code 201 with a null list.
                            FacebookRequestError errorResponse = response.getError();
                            if (errorResponse != null) {
                                Log.e(TAG, errorResponse.getErrorCode() + "");
                                errorResponse.getException().printStackTrace();
                                VelritoLog.e(TAG, errorResponse.getErrorCode() + " " + errorResponse.getErrorMessage());
                                VelritoBasePlatform.getInstance().getVelritoFBGetInvitableFriListener().onResult(201, null);
                            } else {
                                // Only the "data" array is used. optJSONArray gives null when it
                                // is absent, which setInvitableFri turns into code 202.
                                JSONArray friendsData = response.getJSONObject().optJSONArray("data");
                                setInvitableFri(friendsData);
                            }
                        }
                    }
            );
            // This returns at once; the result reaches the listener later, from the callback
            // above.
            request.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
            VelritoBasePlatform.getInstance().getVelritoFBGetInvitableFriListener().onResult(201, null);
        }
    }

    /**
     * Converts the Graph friends array into VelritoFBFriend objects. Null or empty input gives 202
     * with a null list. Each entry is expected to hold picture.data.url. An entry lacking the
     * picture or data object throws and is skipped, so code 200 can arrive with fewer friends than
     * the array held, even none.
     */
    protected static void setInvitableFri(JSONArray friendsData) {
        if(friendsData == null || friendsData.length() == 0){
            VelritoLog.e(TAG, "friendsData\u7232\u7a7a");
            VelritoBasePlatform.getInstance().getVelritoFBGetInvitableFriListener().onResult(202, null);
            return;
        }
        List<VelritoFBFriend> fbFriendsList = new ArrayList<VelritoFBFriend>();
        for (int i = 0; i < friendsData.length(); i++) {
            try {
                JSONObject jsonObject = friendsData.getJSONObject(i);
                VelritoFBFriend velritoFBFriend = new VelritoFBFriend();
                velritoFBFriend.setId(jsonObject.optString("id"));
                velritoFBFriend.setName(jsonObject.optString("name"));
                // getJSONObject, unlike optString, throws when its key is missing, which sends the
                // whole entry to the catch below.
                velritoFBFriend.setPictureUrl(jsonObject.getJSONObject("picture").getJSONObject("data").optString("url"));
                fbFriendsList.add(velritoFBFriend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VelritoLog.e(TAG, fbFriendsList.toString());
        VelritoBasePlatform.getInstance().getVelritoFBGetInvitableFriListener().onResult(200, fbFriendsList);
    }


    /**
     * ----------------------------------------------------------------------------------------
     * 直接邀请
     * <p>
     * 业务介绍：弹出Facebook游戏内邀请界面，邀请传入的好友
     * 邀请成功后与本地保存的已邀请好友ID列表比较，通过结果回调返回：
     * Code:200 有新邀请的好友，InvitedFriendsId为本次新邀请的好友ID
     * Code:201 本地保存已邀请好友列表失败
     * Code:202 没有新邀请的好友
     * AllInvitedFriendsId：本次邀请返回的全部好友ID
     * NumberOfInvited：本次新邀请的好友数量
     * <p>
     * 方法参数的说明：
     * fbFriends：可邀请好友列表
     * String title:邀请卡片的标题
     * String message:邀请卡片的描述
     * VelritoUser user：user封装了用户角色信息
     * VelritoServerInfo serverInfo : serverInfos封装了区服信息
     */
    public static void showDialogForDirectedRequests(final Activity activity, final VelritoUser user, final VelritoServerInfo serverInfo, List<VelritoFBFriend> fbFriends, String title, String message, CallbackManager callbackManager) {
        // Only each friend's id is passed on as a recipient; names and pictures are not used by
        // the dialog.
        ArrayList<String> inviteFriendsIdList = new ArrayList<String>();
        for (int i = 0; i < fbFriends.size(); i++) {
            inviteFriendsIdList.add(fbFriends.get(i).getId());
        }
        GameRequestDialog dialog = new GameRequestDialog(activity);
        // The callback is registered on the caller's CallbackManager. Every branch finishes the
        // activity after handling its outcome.
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                result.getRequestId();
                List<String> recipientsArray = result.getRequestRecipients();
                // Recipients are compared and saved before finish is called, because
                // compareSavedRecipientList reads preferences through this activity.
                compareSavedRecipientList(activity, user, serverInfo, recipientsArray);
                activity.finish();
            }

            @Override
            public void onError(FacebookException error) {
                // Error and cancel only show a toast; no result reaches the invite listener on
                // these paths.
                if (error != null) {
                    error.printStackTrace();
                }
                Toast.makeText(activity, "facebook invite friends exception",
                        Toast.LENGTH_LONG).show();
                activity.finish();
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, "facebook invite friends cancel",
                        Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });
        GameRequestContent content = new GameRequestContent.Builder().setTitle(title).setMessage(message)
                .setRecipients(inviteFriendsIdList).build();
        // When the dialog cannot show this content, the activity is finished at once and neither
        // the callback nor any listener runs.
        if (!dialog.canShow(content)) {
            Toast.makeText(activity, "nonsupport facebook invite friends", Toast.LENGTH_LONG)
                    .show();
            activity.finish();
            return;
        }
        dialog.show(content);
    }

    /**
     * Merges this invite's recipients into the set saved under the key loginId + serverid and
     * reports the outcome. Example: with {a} saved and recipients [a, b, c], invitingList becomes
     * [b, c], count is 2, {a, b, c} is saved, and code 200 is reported if the commit succeeds. A
     * repeated id in recipients is counted once, since its first copy is added to the set before
     * the second is checked.
     */
    protected static void compareSavedRecipientList(Activity activity, VelritoUser user, VelritoServerInfo serverInfo, List<String> recipientsArray) {
        int count = 0;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A new HashSet is built from the stored set, so the additions below change a separate
        // set, which putStringSet then writes back.
        Set<String> stringSet = new HashSet<String>(sharedPreferences.getStringSet(user.getLoginId() + serverInfo.getServerid(), new HashSet<String>()));
        VelritoLog.e(TAG, "已經邀請過的id列表：" + stringSet.toString());
        // 本次新邀请的好友ID列表
        List<String> invitingList = null;
        for (int i = 0; i < recipientsArray.size(); i++) {
            if (!stringSet.contains(recipientsArray.get(i))) {
                stringSet.add(recipientsArray.get(i));
                count += 1;
                // invitingList stays null when every recipient was already saved, so code 202
                // carries a null InvitedFriendsId.
                if(invitingList==null) invitingList = new ArrayList<String>();
                invitingList.add(recipientsArray.get(i));
            }
        }
        VelritoFaceBookInviteFriendResult resultInfo = new VelritoFaceBookInviteFriendResult();
        resultInfo.setInvitedFriendsId(invitingList);
        // AllInvitedFriendsId holds the full recipient list, including ids that were already
        // saved.
        resultInfo.setAllInvitedFriendsId(recipientsArray);
        editor.putStringSet(user.getLoginId() + serverInfo.getServerid(), stringSet);
        // commit writes synchronously and returns false on failure. In that case code 201 is
        // reported, while the result still carries the new ids and their count.
        if (editor.commit()) {
            if(invitingList!=null && invitingList.size()>0) {
                resultInfo.setCode(200);
                resultInfo.setNumberOfInvited(count);
            }else{
                resultInfo.setCode(202);
                resultInfo.setNumberOfInvited(count);
            }
        } else {
            resultInfo.setCode(201);
            resultInfo.setNumberOfInvited(count);
        }
        // The listener is called on every path through this method, whatever the code.
        VelritoBasePlatform.getInstance().getVelritoFaceBookInviteFriendResultListener().onFaceBookInviteFriendResult(resultInfo);
    }
}
