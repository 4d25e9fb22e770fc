/*
 * Connects a Unity game to the Velrito platform SDK through one lazily created SdkManager. init
 * must run first, because mPlatform is assigned nowhere else and every other action calls it.
 * login then stores the user and server that serverList, detectUserInfo, pay, bindVisitor,
 * isVisitor and customServiceCenter read. SDK callbacks pass through SetLoginResult, which updates
 * the stored user and server and the shared mLoginResult; several callbacks then serialize it with
 * JsonUtil and send it to the Unity object "VelriToSDKGameObject" under a per-action method name.
 * Each action does nothing when CustomPlayerActivity.getActivity() returns null.
 */
package com.ixvezo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLogoutListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPayListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.ixvezo.dzfs.CustomPlayerActivity;
import com.ixvezo.utils.JsonUtil;
import com.unity3d.player.UnityPlayer;

public class SdkManager {
    /**
     * Created on the first getSingleton call and never reset, so every caller shares one user and
     * server state.
     */
    private static SdkManager mSingleton = null;

    public static SdkManager getSingleton() {
        if (mSingleton == null) {
            mSingleton = new SdkManager();
        }
        return mSingleton;
    }

    /**
     * Assigned only by init; the actions below call it without a null check.
     */
    private VelritoBasePlatform mPlatform = null;
    /**
     * Replaced by SetLoginResult on login, on bind results and on server changes.
     */
    private VelritoUser mUser;
    /**
     * Also replaced by SetLoginResult, so a callback that passes a null server leaves this null.
     */
    private VelritoServerInfo mServerInfo;
    /**
     * Stays null until the first SetLoginResult. After that the same instance is overwritten in
     * place and sent on each Unity callback.
     */
    private VelritoSdkLoginResult mLoginResult = null;

    /**
     * Flat copy of the user fields, plus a nested server, that JsonUtil.writeValue turns into the
     * JSON string sent to Unity.
     */
    public class VelritoSdkLoginResult {
        public String userid;
        public String userType;
        public String ck;
        public String sessionid;
        public String state;
        public ServerResult server;
    }

    /**
     * Server fields copied one to one from VelritoServerInfo, except that server_type comes from
     * getType().
     */
    public class ServerResult {
        public String serverid;
        public String name;
        public String address;
        public String port;
        public String game;
        public String server_type;
        public String iswalled;
        public String vers;
        public String md5;
        public String status;
        public String info;
        public String noticeAlt;
        public Boolean isHistory;
    }

    /**
     * Stores the pair, then copies the user and server fields into mLoginResult. The user is
     * dereferenced at once, so callers must pass a non-null user.
     */
    private void SetLoginResult(VelritoUser user, VelritoServerInfo serverInfo){
        mUser = user;
        mServerInfo = serverInfo;

        // The first call allocates the result and its server. Later calls reuse them, so the
        // earlier values stay until they are overwritten below.
        if(mLoginResult == null){
            mLoginResult = new VelritoSdkLoginResult();
            mLoginResult.server = new ServerResult();
        }

        mLoginResult.userid = user.getLoginId();
        mLoginResult.userType = user.getUserType();
        mLoginResult.ck = user.getValue();
        mLoginResult.sessionid = user.getSessionid();
        mLoginResult.state = user.getState();

        // With no server, the server fields are cleared, as on a first login without one.
        if (serverInfo == null) {
            mLoginResult.server = new ServerResult();
            return;
        }

        // Each field is overwritten, so no value from the previously chosen server survives a
        // change of server.
        mLoginResult.server.serverid = serverInfo.getServerid();
        mLoginResult.server.name = serverInfo.getName();
        mLoginResult.server.address = serverInfo.getAddress();
        mLoginResult.server.port = serverInfo.getPort();
        mLoginResult.server.game = serverInfo.getGame();
        mLoginResult.server.server_type = serverInfo.getType();
        mLoginResult.server.iswalled = serverInfo.getIswalled();
        mLoginResult.server.vers = serverInfo.getVers();
        mLoginResult.server.md5 = serverInfo.getMd5();
        mLoginResult.server.status = serverInfo.getStatus();
        mLoginResult.server.info = serverInfo.getInfo();
        mLoginResult.server.noticeAlt = serverInfo.getNoticeAlt();
        mLoginResult.server.isHistory = serverInfo.isHistory();
    }

    /**
     * Needs a live activity. With none, mPlatform stays null and later actions fail when they call
     * it.
     */
    public void init(){
        Log.d("SdkManager", "Init");
        final Activity activity = CustomPlayerActivity.getActivity();
        if (activity != null) {
            mPlatform = VelritoBasePlatform.getInstance();
            VelritoBasePlatform.initPlatform(activity, null, new VelritoCheckVersionListener() {
                @Override
                public void onCheckVersionResult(int resultCode, boolean is_success) {
                    Log.i("SdkManager", "Result code = " + resultCode);
                    // Only codes 300 and 400 end the game. Code 200 and every other code let
                    // startup continue unchanged.
                    if(resultCode == 200) {
                        // success
                    }else if(resultCode == 400 || resultCode == 300) {
                        //error
                        Toast.makeText(activity, "版本更新，退出遊戲", Toast.LENGTH_LONG).show();
                        // Kills the process right after the long toast is queued, so the toast may
                        // not remain visible.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        }
    }

    /**
     * Opens the SDK login UI. The result arrives asynchronously in onLoginResult.
     */
    public void login() {
        final Activity activity = CustomPlayerActivity.getActivity();
        if (activity != null) {
            mPlatform.velritoLogin(activity,
                    new VelritoLoginListener() {
                        @Override
                        public void onLoginResult(VelritoUser user, VelritoServerInfo serverInfo) {
                            Toast.makeText(activity, "登錄成功..", Toast.LENGTH_SHORT).show();

                            // The second toast shows the server name, or a fixed message when the
                            // SDK gives no server.
                            if (serverInfo == null) {
                                Toast.makeText(activity, "伺服器為空", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                Toast.makeText(activity, serverInfo.getName(), Toast.LENGTH_SHORT).show();
                            }

                            // Must run before the send so the JSON reflects this login rather than
                            // an earlier one.
                            SetLoginResult(user,serverInfo);
                            UnityPlayer.UnitySendMessage("VelriToSDKGameObject", "VelritoSdkLoginCallBack", JsonUtil.writeValue(mLoginResult));
                        }
                    });
        }
    }

    /**
     * Passes mUser, so login should have completed first. The chosen server replaces the stored
     * one.
     */
    public void serverList() {
        final Activity activity = CustomPlayerActivity.getActivity();
        if (activity != null) {
            mPlatform.velritoChangeService(activity, mUser,
                    new VelritoChangeServiceListener() {
                        @Override
                        public void changeSuccess(VelritoServerInfo server) {
                            // Keeps the current user and swaps only the server part of the result.
                            SetLoginResult(mUser,server);
                            UnityPlayer.UnitySendMessage("VelriToSDKGameObject", "VelritoSdkServerListCallBack", JsonUtil.writeValue(mLoginResult));
                        }
                    });
        }
    }

    /**
     * Reads mServerInfo.getServerid(), so a server must already be stored by login or serverList.
     */
    public void detectUserInfo() {
        final Activity activity = CustomPlayerActivity.getActivity();
        if (activity != null) {
            mPlatform.velritoUserServiceLogin(activity, mUser, mServerInfo.getServerid(), new VelritoUserServiceListener() {
                @Override
                public void onUserServiceResult(int code, String msg, final VelritoServerInfo server) {
                    // Only code 0 updates state and notifies Unity. Any other code just shows msg,
                    // and Unity gets no callback.
                    if (code == 0) {
                        SetLoginResult(mUser,server);

                        UnityPlayer.UnitySendMessage("VelriToSDKGameObject", "VelritoSdkDetectUserInfoCallBack", JsonUtil.writeValue(mLoginResult));
                    } else {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Starts a purchase for the given role, using the stored user and server.
     */
    public void pay(String roleName, String roleId) {
        final Activity activity = CustomPlayerActivity.getActivity();
        if (activity != null) {
            mPlatform.velritoPay(activity, mUser, mServerInfo, roleName, roleId,
                    new VelritoBindListener() {
                        @Override
                        public void onBindResult(VelritoUser user) {
                            // A bind during payment updates the user but keeps the current server,
                            // and sends nothing to Unity.
                            SetLoginResult(user,mServerInfo);
                        }
                    },
                    new VelritoPayListener() {
                        @Override
                        public void onPaySuccess(int amount) {
                            Toast.makeText(activity, "储值成功，点数：" + amount, Toast.LENGTH_LONG).show();
                            // Sends the stored login result, not the amount. The amount appears
                            // only in the toast.
                            UnityPlayer.UnitySendMessage("VelriToSDKGameObject", "VelritoSdkPayCallBack", JsonUtil.writeValue(mLoginResult));
                        }
                    });
        }
    }

    public void bindVisitor() {
        final Activity activity = CustomPlayerActivity.getActivity();
        if (activity != null) {
            // Binding starts only when the stored state equals "1". Any other state only shows a
            // toast.
            if (mUser.getState().equals("1")) {
                mPlatform.velritoBindGuestUser(activity,
                        new VelritoBindListener() {
                            @Override
                            public void onBindResult(VelritoUser user) {
                                // Replaces the stored user with the bound one and keeps the
                                // current server.
                                SetLoginResult(user,mServerInfo);
                                Toast.makeText(activity, "遊客已綁定成功", Toast.LENGTH_LONG).show();
                            }
                        }, mUser);
            } else {
                Toast.makeText(activity, "您已綁定賬號", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the raw state string of the stored user, the same value bindVisitor tests against
     * "1".
     */
    public String isVisitor() {
        return mUser.getState();
    }

    /**
     * Opens the SDK service center for the given role. A bind made there updates the stored user.
     */
    public void customServiceCenter(String roleName) {
        final Activity activity = CustomPlayerActivity.getActivity();
        if (activity != null) {
            mPlatform.velritoCSCenter(activity, mUser, mServerInfo,
                    roleName, new VelritoBindListener() {
                        @Override
                        public void onBindResult(VelritoUser user) {
                            SetLoginResult(user,mServerInfo);
                        }
                    });
        }
    }

    /**
     * No listener is passed, so nothing here updates state or notifies Unity.
     */
    public void switchAccount() {
        final Activity activity = CustomPlayerActivity.getActivity();
        if (activity != null) {
            mPlatform.velritoSwitchAccount(activity);
        }
    }

    public void logout() {
        final Activity activity = CustomPlayerActivity.getActivity();
        if (activity != null) {
            mPlatform.velritoLogout(activity, new VelritoLogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    // Sends the last stored result unchanged, because logout does not clear
                    // mLoginResult, mUser or mServerInfo.
                    UnityPlayer.UnitySendMessage("VelriToSDKGameObject", "VelritoSdkLogoutCallBack", JsonUtil.writeValue(mLoginResult));
                }
            });
        }
    }

    /**
     * The static lifecycle hooks from here on have empty bodies and touch no SdkManager state.
     */
    public static void onResume(Activity activity) {
    }


    public static void onPause(Activity activity) {
    }


    public static void onStop(Activity activity) {
    }


    public static void onDestroy(Activity activity) {
    }

    public static void onConfigurationChangee(Activity activity, Configuration newConfig) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onNewIntent(Intent intent) {

    }
}
