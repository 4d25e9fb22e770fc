/*
 * Singleton front end for a game SDK on Android: it opens the SDK's screens through Intents, keeps
 * the listener each caller passes, and stores login, bind and server state in the private
 * "velrito" SharedPreferences file. Login runs as a chain of observed network actions:
 * saveLoginInfo starts a background count, whose reply (type 9) starts a session check, whose
 * reply (type 14) saves the user and resolves the player's server through getUserService, which
 * tries local copies before a network request (type 25). velritoLogin skips the count and checks
 * the stored session directly. The replies reach update, and the steps share the fields user,
 * currentContext, currentLoginType and the static LOGIN_TYPE_FLAG. The Facebook methods check for
 * a current access token first; without one they run fbLogin and, on success, call themselves
 * again.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBackgroundCountAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoUserServerAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBAppInviteListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBGetInvitableFriListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBPictureListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFaceBookInviteFriendResultListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLogoutListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPayListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFaceBookInviteFriends;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookAppInviteActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLinkShareActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookPhotoActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoPayIndexActivty;
import com.velrito.utils.Debug;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as the Observer of every action it creates, so replies from all login and server
 * requests arrive in update and are told apart by request type.
 */
public class VelritoBasePlatform implements Observer {

	private static final String TAG = "VelritoBasePlatform";

	/**
	 * One Toast reused by showToast so a new message replaces the shown one instead of queuing
	 * behind it.
	 */
	private Toast toast;
	
	private static VelritoBasePlatform mPlatform;
	
	/**
	 * Set only by initPlatform; the type 9 failure branch in update uses it for its toast and for
	 * opening the login page.
	 */
	private Context mContext;

	private VelritoLoginListener loginListener;

	/**
	 * Filled from the "key" field of a successful type 9 reply.
	 */
	private String key;

	/**
	 * The player being logged in; set by saveLoginInfo or loaded from preferences by velritoLogin,
	 * and replaced by saveUserInfo only after a successful commit.
	 */
	private VelritoUser user;
	
	/**
	 * Cache of the last value read by getLoginState, also set to true by the offline path of
	 * saveLoginInfo.
	 */
	private boolean islogin;
	/**
	 * True only while an automatic login started by velritoLogin is running; go2LoginPage resets
	 * it, so later failures finish the tracked activities.
	 */
	public static boolean LOGIN_TYPE_FLAG = false;

	/**
	 * Context of the current login or server request, used by update when replies arrive, because
	 * a reply carries no context of its own.
	 */
	private Context currentContext;
	
	private VelritoBindListener bindListener;
	
	private VelritoCSUser csuser;
	
	private VelritoCheckVersionListener versionListener;
	
	private VelritoChangeServiceListener serviceListener;
	
	private VelritoUserServiceListener userServiceListener;
	
	private VelritoPayListener payListener;

	private VelritoFBShareListener fbShareListener;
	
	private VelritoFBLoginListener fBLoginListener;
	
	private VelritoFBAppInviteListener fBListener;
		
	private VelritoFBAppInviteListener fbAppInviteListener;
	
	private VelritoFBGetInvitableFriListener velritoFBGetInvitableFriListener;
	
	private VelritoFaceBookInviteFriendResultListener velritoFaceBookInviteFriendResultListener;

	private VelritoBasePlatform() {
	}
	
	public VelritoFBAppInviteListener getFbAppInviteListener() {
		return fbAppInviteListener;
	}

	public void setFbAppInviteListener(VelritoFBAppInviteListener fbAppInviteListener) {
		this.fbAppInviteListener = fbAppInviteListener;
	}

	
	public VelritoFBAppInviteListener getfBListener() {
		return fBListener;
	}

	public void setfBListener(VelritoFBAppInviteListener fBListener) {
		this.fBListener = fBListener;
	}

	
	public VelritoFBLoginListener getfBLoginListener() {
		return fBLoginListener;
	}

	public void setfBLoginListener(VelritoFBLoginListener fBLoginListener) {
		this.fBLoginListener = fBLoginListener;
	}

	public VelritoFBShareListener getFbShareListener() {
		return fbShareListener;
	}

	public void setFbShareListener(VelritoFBShareListener fbShareListener) {
		this.fbShareListener = fbShareListener;
	}

	/**
	 * Preference file name and keys for login, bind and user fields; all of them live in the one
	 * "velrito" file, read and written in private mode.
	 */
	private final String VELRITO = "velrito";
	private final String IS_LOGINED = "isLogined";
	private final String IS_BIND = "isBind";
	private final String BIND_ACCOUNT = "bindAccountName";

	private final String LOGIN_ID = "loginId";
	private final String LOGIN_STATE = "loginState";
	private final String LOGIN_TYPE = "loginType";
	private final String LOGIN_VALUE = "loginValue";
	private final String LOGIN_SESSIONID = "sessionid";
	/**
	 * Keys for the last server saved by saveServerInfo and read back by getLocalServerInfo.
	 */
	private final String SERVER_ID = "SERVER_ID";
	private final String SERVER_NAME = "SERVER_NAME";
	private final String SERVER_ADDRESS = "SERVER_ADDRESS";
	private final String SERVER_TYPE = "SERVER_TYPE";
	private final String SERVER_PORT = "SERVER_PORT";
	private final String SERVER_IS_WALLED = "SERVER_IS_WALLED";
	private final String SERVER_VERS = "SERVER_VERS";
	private final String SERVER_MD5 = "SERVER_MD5";
	private final String SERVER_STATUS = "SERVER_STATUS";
	private final String SERVER_INFO = "SERVER_INFO";
	private final String SERVER_GAME = "SERVER_GAME";
	
	/**
	 * Static guard that lets initPlatform run its body once per process.
	 */
	private static boolean isInitPlatform = false;
	
	/**
	 * Activities registered through addActivity; velritoExit finishes and forgets them all.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	
	/**
	 * Looks up a string resource by its name in the app's own package; with no such name
	 * getIdentifier returns 0 and getString throws Resources.NotFoundException.
	 */
	public static String getResString(Context context,String value){
		return context.getString(context.getResources().getIdentifier(value, "string", context.getPackageName()));
	}

	@Override
	public void update(Observable observable, Object data) {
		// Every action this object observes passes a Form, and each reply map must hold a "code"
		// entry, since toString is called on it without a null check.
		Form form = (Form) data;
		Map<String, Object> map;
		// Request type 9 is the background count reply started from saveLoginInfo; code "1000"
		// carries a new key and a "ck" value that replace the user's value before the session
		// check, whose type 14 reply saves the user.
		if (form.getRequestType() == 9) {
			map = form.getData();
			String code = map.get("code").toString();
			if ("1000".equals(code)) {
				mPlatform.setKey(map.get("key").toString());
				user.setValue(map.get("ck").toString());
				VelritoCheckSessionAction action = new VelritoCheckSessionAction(currentContext);
				action.addObserver(this);
				action.checkSession(user);
			} else {
				// Code "404" shows the network-failure text and returns to the login page with the
				// type of the login that was running; any other failure code sends the player to a
				// plain "normallogin" page.
				if("404".equals(code)){
					showToast(mContext,mContext.getString(mContext.getResources().getIdentifier("velrito_network_fail", "string", mContext.getPackageName())));
					go2LoginPage(mContext,currentLoginType);
				}else{
					go2LoginPage(mContext,"normallogin");
				}
			}
		} else if (form.getRequestType() == 14) {
			// Session check reply: on "1000" the user is stored, the login flag is committed and
			// the player's server is looked up, which later calls the login listener.
			String code = form.getData().get("code").toString();
			if ("1000".equals(code)) {
				saveUserInfo(currentContext, user);
				setLoginState(currentContext,true);
				getUserService(currentContext,user.getLoginId());
				// Reports the finished platform login to the ad helper with an empty second
				// argument.
				VelritoAdUtilNew.getInstance().doVelritoBasePlatformLogin(currentContext, "");
				
			} else {
				// Both failure branches reopen the login page with the current login type; only
				// "404" adds the network-failure toast.
				if("404".equals(code)){
					showToast(currentContext,currentContext.getString(currentContext.getResources().getIdentifier("velrito_network_fail", "string", currentContext.getPackageName())));
					go2LoginPage(currentContext,currentLoginType);
				}else{
					go2LoginPage(currentContext,currentLoginType);
				}
				// LOGIN_TYPE_FLAG is true only for the automatic login from velritoLogin, where no
				// SDK activities are open yet, so tracked activities are finished only when the
				// player came through the login screens.
				if(!LOGIN_TYPE_FLAG){
					finishActivity(currentContext);
				}
			}
			
		} else if (form.getRequestType() == 25) {
			map = form.getData();
			String code = map.get("code").toString();
			// Reply to getServerByNewUser: "9001" carries the server the network assigned to this
			// user, which is tagged with the login id and stored both in the context store and in
			// a file for the next login.
			if ("9001".equals(code)) {
				VelritoUserService userService = (VelritoUserService) map
						.get("userService");
				userService.setUserId(user.getLoginId());
				serviceHelp.saveUserServer(currentContext,userService);
				try {
					serviceHelp.saveUserServer(userService);
					mPlatform.getLoginListener().onLoginResult(user,
							userService.getServerInfo());
					if(!LOGIN_TYPE_FLAG){
						finishActivity(currentContext);
					}
					// Returning here keeps the fallback below from calling the login listener a
					// second time.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached on any code other than "9001" or when the try block throws IOException; the
			// login still completes, with a null server.
			mPlatform.getLoginListener().onLoginResult(user, null);
			if(!LOGIN_TYPE_FLAG){
				finishActivity(currentContext);
			}
		}else if (form.getRequestType() == 24) {
			map = form.getData();
			String code = map.get("code").toString();
			if ("9001".equals(code)) {
				VelritoServerInfo serverinfo = (VelritoServerInfo) map.get("serverinfo");
				// The server status must be a numeric string, since Integer.valueOf throws
				// NumberFormatException otherwise; the listener is called before the server is
				// saved locally.
				getUserServiceListener().onUserServiceResult(
						Integer.valueOf(serverinfo.getStatus()), map.get("noticeAlt").toString(),serverinfo);
				saveServerInfo(currentContext,serverinfo);
			}else {
				
				// Failures report status -1; for a code other than "404" the message is the
				// server-failure text, the error-code label and the raw code, so code "500" ends
				// with "500".
				if("404".equals(code)){
					getUserServiceListener().onUserServiceResult(
							-1, currentContext.getString(currentContext.getResources().getIdentifier("velrito_network_fail", "string", currentContext.getPackageName())), null);
				}else{
					getUserServiceListener().onUserServiceResult(
							-1, currentContext.getString(currentContext.getResources().getIdentifier("velrito_server_fail", "string", currentContext.getPackageName())) + currentContext.getString(currentContext.getResources().getIdentifier("velrito_error_code", "string", currentContext.getPackageName())) + code, null);
				}
			}
		}
	}

	/**
	 * Resolves the user's server in three tiers: the helper's copy stored by context, then the
	 * file copy for this login id, then a network request whose reply arrives as type 25. Any
	 * exception is printed and swallowed, which leaves the login listener uncalled.
	 */
	private void getUserService(Context context,String loginId) {
		try {
			VelritoUserService userService = serviceHelp.getUserServer(context,loginId);
			if (userService != null) {// 有保存本地信息
				mPlatform.getLoginListener().onLoginResult(user,
						userService.getServerInfo());
				// The context copy was found, so the file copy is written only when no file exists
				// yet for this login id.
				if(!serviceHelp.fileIsExist(loginId))
				    serviceHelp.saveUserServer(userService);
				if(!LOGIN_TYPE_FLAG){
					finishActivity(context);
				}
				return;
			}
			userService = serviceHelp.getUserServerByFile(loginId);
			if (userService != null) {// 有保存本地目录信息
				// The file copy is copied back into the context store so the next lookup stops at
				// the first tier.
				serviceHelp.saveUserServer(context,userService);
				mPlatform.getLoginListener().onLoginResult(user,
						userService.getServerInfo());
				if(!LOGIN_TYPE_FLAG){
					finishActivity(context);
				}
			} else {// 从网络获取
				VelritoUserServerAction userAction = new VelritoUserServerAction(
						context);
				userAction.addObserver(this);
				userAction.getServerByNewUser(loginId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily creates the single instance; it is not synchronized, so first use is expected from
	 * one thread.
	 */
	public static VelritoBasePlatform getInstance() {
		if (mPlatform == null) {
			mPlatform = new VelritoBasePlatform();
		}
		return mPlatform;
	}

	/**
	 * Automatic login: with the stored login flag set and a network present, the saved user is
	 * loaded and its session checked, and the type 14 reply in update finishes the login. Without
	 * the flag or without a network, the login page opens with "normallogin".
	 */
	public void velritoLogin(Context context,VelritoLoginListener loginListener) {
		setLoginListener(loginListener);
		if(getLoginState(context)){
			if (!VelritoSDKUtil.checkNetworkState(context)) {
				showToast(context,context.getString(context.getResources().getIdentifier("velrito_no_network", "string", context.getPackageName())));
				go2LoginPage(context,"normallogin");
				return;
			}
			user = getUserInfo(context);
			currentContext = context;
			// Marks this as the automatic path so failure handling in update leaves the tracked
			// activities open.
			LOGIN_TYPE_FLAG = true;
			VelritoCheckSessionAction action = new VelritoCheckSessionAction(
					context);
			action.addObserver(mPlatform);
			action.checkSession(user);
		}else{
			go2LoginPage(context,"normallogin");
		}
	}

	/**
	 * Asks the server for the given user and server id; the reply is handled by the type 24 branch
	 * of update.
	 */
	public void velritoUserServiceLogin(Context context, VelritoUser user,
			String serverId,VelritoUserServiceListener userServiceListener) {
		setUserServiceListener(userServiceListener);
		this.currentContext = context;
		Debug.debugs(context,"velritoUserServiceLogin",new Object[]{"VelritoUser",user},new Object[]{"serverId",serverId});
		// A server id made only of spaces counts as missing, as does a null user.
		if (user == null || serverId == null || serverId.trim().equals("")) {
			showToast(context,context.getString(context.getResources().getIdentifier("velrito_parameter_no_null", "string", context.getPackageName())));
			return;
		}
		VelritoUserServerAction userAction = new VelritoUserServerAction(
				context);
		userAction.addObserver(this);
		userAction.getServer(user.getLoginId(), serverId);
	}

	/**
	 * Opens the bind screen only for a user whose state is "1"; any other state, or a null user,
	 * gets a toast and no screen.
	 */
	public void velritoBindGuestUser(Context context,
			VelritoBindListener bindListener,VelritoUser user) {
		setBindListener(bindListener);
		Debug.debugs(context,"velritoBindGuestUser",new Object[][]{{"VelritoUser",user}});
		if(user == null || !"1".equals(user.getState())){
			showToast(context,context.getString(context.getResources().getIdentifier("eff_bind_player_no_guest", "string", context.getPackageName())));
			return;
		}
		Intent intent = new Intent(context,VelritoBindActivity.class);
		intent.putExtra("userinfo", user);
		context.startActivity(intent);
	}
	
	/**
	 * Same state check as the short overload, with role, server and bind type passed to the bind
	 * screen.
	 */
	public void velritoBindGuestUser(Context context,String role, String roleId
			,VelritoBindListener bindListener,VelritoUser user,VelritoServerInfo server,String bindType) {
		setBindListener(bindListener);
		Debug.debugs(context,"velritoBindGuestUser",new Object[]{"role",role},new Object[]{"roleId",roleId},new Object[]{"VelritoUser",user});
		if(user == null || !"1".equals(user.getState())){
			showToast(context,context.getString(context.getResources().getIdentifier("eff_bind_player_no_guest", "string", context.getPackageName())));
			return;
		}
		Intent intent = new Intent(context,VelritoBindActivity.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", server);
		intent.putExtra("bindtype", bindType);
		intent.putExtra("role", role);
		// The role id extra is left out when it is null or blank, so the screen sees no "rid"
		// rather than an empty one.
		if(roleId!=null && !"".equals(roleId.trim()))
			intent.putExtra("rid", roleId);
		context.startActivity(intent);
	}
	
	public void velritoCSCenter(Context context,VelritoUser user,VelritoServerInfo server,String roleName,VelritoBindListener bindListener) {		
		setBindListener(bindListener);
		Debug.debugs(context,"velritoCSCenter",new Object[]{"VelritoUser",user},new Object[]{"VelritoServerInfo",server},new Object[]{"roleName",roleName});		
		Intent intent = new Intent(context,VelritoCsCenterActivity.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", server);
		intent.putExtra("rolename", roleName);
		context.startActivity(intent);
	}
	
	public void velritoAdAndVersion(Context context,VelritoCheckVersionListener versionListener) {
		setVersionListener(versionListener);
		Intent intent = new Intent(context,VelritoAdAndVersionActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Runs once per process: the static flag is set first, so later calls are ignored even if this
	 * one throws. It fills GAME_CODE from the "game_code" resource when unset, stores the context
	 * used by update, turns development logging off and opens the ad and version screen with the
	 * requested permissions.
	 */
	public static void initPlatform(Context context,ArrayList<String> permissions,VelritoCheckVersionListener versionListener) {
		System.out.println("----gamme---initPlatform-----");
		if(!isInitPlatform) {
			isInitPlatform = true;
			if(VelritoConstant.GAME_CODE==null){
				String gameCode = VelritoBasePlatform.getResString(context,"game_code");
				if(gameCode!=null){
					VelritoConstant.GAME_CODE = gameCode;
				}
			}
			mPlatform = VelritoBasePlatform.getInstance();
			mPlatform.mContext = context;
			VelritoLog.setInDevelop(false);
			mPlatform.setVersionListener(versionListener);
			Intent intent = new Intent(context,VelritoAdAndVersionActivity.class);
			intent.putStringArrayListExtra("permissions", permissions);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Opens the payment screen with the user, server and role; the bind and pay listeners are kept
	 * here for that screen to reach through the getters.
	 */
	public void velritoPay(Context context,VelritoUser user,VelritoServerInfo server,String roleName,String roleId
			,VelritoBindListener bindListener,VelritoPayListener payListener){
		setBindListener(bindListener);
		setPayListener(payListener);
		Debug.debugs(context,"velritoPay",new Object[]{"VelritoUser",user},new Object[]{"VelritoServerInfo",server},new Object[]{"roleName",roleName},new Object[]{"roleId", roleId});
		Intent intent = new Intent(context,VelritoPayIndexActivty.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", server);
		intent.putExtra("role", roleName);
		if(roleId!=null && !"".equals(roleId.trim()))
			intent.putExtra("rid", roleId);
		context.startActivity(intent);
	}
	
	/**
	 * Clears the stored login flag and the Facebook session before opening the login page, so the
	 * next velritoLogin will not log the old account in again.
	 */
	public void velritoSwitchAccount(Context context){
		setLoginState(context,false);
		velritoClearFacebookSession();
		go2LoginPage(context,"switchaccount");
	}
	
	/**
	 * The listener is called only when a login was stored and clearing it commits; otherwise the
	 * call returns with no callback.
	 */
	public void velritoLogout(Context context, VelritoLogoutListener logoutListener) {
		if(getLoginState(context)){
			if(setLoginState(context,false)){
				velritoClearFacebookSession();
				logoutListener.onLogoutSuccess();
			}
		}
	}
	
	public void velritoClearAccountLoginState(Context context){
		setLoginState(context,false);
		velritoClearFacebookSession();
	}
	
	/**
	 * Ends the Facebook session through LoginManager, after which isFbLogined returns false.
	 */
	public void velritoClearFacebookSession(){
		LoginManager.getInstance().logOut();  
	}
	
	/**
	 * Requires a non-blank IMEI before sending; devices without one get a toast instead.
	 */
	public void velritoSmsShare(Context context,String content){		
		String imei = VelritoSDKUtil.getIMEI(context);
		if(imei == null || "".equals(imei.trim())){
			showToast(context,context.getString(context.getResources().getIdentifier("velrito_not_phone", "string", context.getPackageName())));
			return;
		}
		VelritoSDKUtil.sendMsg(context,content);
	}
	
	public void velritoLineShare(Context context,String content){	  
		Debug.debugs(context,"velritoLineShare",new Object[][]{{"message",content}});
		VelritoSDKUtil.shareLine(context,content);
	}
	
	public void fbLogin(Context context,VelritoFBLoginListener fbLoginListener){
		setfBLoginListener(fbLoginListener);
		Intent intent = new Intent(context,VelritoFacebookLoginActivity.class);
		context.startActivity(intent);
	}
	
	public void velritoAppInviteFriends(Activity activity, String appLinkUrl, String previewImageUrl, VelritoFBAppInviteListener fbAppInviteListener){
		setFbAppInviteListener(fbAppInviteListener);
		appInviteFriends(activity,appLinkUrl,previewImageUrl,fbAppInviteListener);
	}
	
	/**
	 * With a Facebook token the invite screen opens at once; otherwise fbLogin runs first and, on
	 * success, this method runs again, now past the token check. A failed login reports false
	 * through the stored app invite listener.
	 */
	private void appInviteFriends(final Activity activity, final String appLinkUrl, final String previewImageUrl, final VelritoFBAppInviteListener fbAppInviteListener){
		if(isFbLogined()){
			Intent intent = new Intent(activity,VelritoFacebookAppInviteActivity.class);
			intent.putExtra("appLinkUrl", appLinkUrl);
			intent.putExtra("previewImageUrl", previewImageUrl);
			activity.startActivity(intent);
		}
		else{  
				// fbLogin replaces the stored Facebook login listener, so this anonymous listener
				// is the one the login screen will call.
				fbLogin(activity, new VelritoFBLoginListener(){
					
					@Override
					public void onFbLoginResult(boolean result, String fbuserid) {
						if(result){
							appInviteFriends(activity,appLinkUrl,previewImageUrl,fbAppInviteListener);
						}else{
							VelritoBasePlatform.getInstance().getFbAppInviteListener().onAppInviteCallBack(false);
						}
					}});    	
		}
	}
	
	/**
	 * Title is always sent; description, link and picture are added only when non-null. Without a
	 * Facebook token the share is retried after a successful login, and a failed login reports
	 * false to the stored share listener.
	 */
	public void velritoFbShare(final Activity activity,final String title,final String description,final String link,final String pictureUrl,final VelritoFBShareListener fbShareListener){
		setFbShareListener(fbShareListener);
		Debug.debugs(activity,"velritoFbShare",new Object[]{"title",title},new Object[]{"description",description},new Object[]{"link",link},new Object[]{"pictureUrl",pictureUrl});
		if(isFbLogined()){
			Intent intent = new Intent(activity,VelritoFacebookLinkShareActivity.class);
			intent.putExtra("title", title);
			if(description!=null){
				intent.putExtra("description",description);
			}
			if(link!=null){
				intent.putExtra("link",link);
			}
			if(pictureUrl!=null){
				intent.putExtra("picture",pictureUrl);
			}
			activity.startActivity(intent);
		}else{  
			fbLogin(activity, new VelritoFBLoginListener(){

				@Override
				public void onFbLoginResult(boolean result, String fbuserid) {
					if(result){
						velritoFbShare(activity,title,description,link,pictureUrl,fbShareListener);
					}else{
						VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(false);
					}
				}});
		}
	}
	
	/**
	 * Holds the bitmap to share between velritoFBPhotoShare and the photo screen, since a bitmap
	 * this size is not passed as an Intent extra here.
	 */
	private static Bitmap mFaceBookSharedBitmap;
	/**
	 * Re-encodes the photo as JPEG at the given quality and decodes it back, so the shared image
	 * carries that compression; Bitmap.compress requires a quality from 0 to 100. The result is
	 * stored statically for the photo screen.
	 */
	public void velritoFBPhotoShare(Context context,Bitmap sharedPhoto,int imageCompress,VelritoFBShareListener fbShareListener){
		setFbShareListener(fbShareListener);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		sharedPhoto.compress(Bitmap.CompressFormat.JPEG, imageCompress, baos);   
		setFaceBookSharedBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray())));
		Intent intent = new Intent(context,VelritoFacebookPhotoActivity.class);
		context.startActivity(intent);
	}
	
	public void velritoFBGetInvitableFriendList(final Activity activity,final VelritoFBGetInvitableFriListener velritoFBGetInvitableFriListener) {
		setVelritoFBGetInvitableFriListener(velritoFBGetInvitableFriListener);
		AccessToken token= AccessToken.getCurrentAccessToken(); 
		// The friend request needs a token that includes the "user_friends" permission; a token
		// without it goes through fbLogin as if no token existed.
		if(token != null && token.getPermissions().contains("user_friends")){
			final String fbUserId = AccessToken.getCurrentAccessToken().getUserId();
			VelritoFacebookUtil.requestFri(fbUserId);		
		}else{
			fbLogin(activity, new VelritoFBLoginListener(){

				@Override
				public void onFbLoginResult(boolean result, String fbuserid) {
					if(result){
						velritoFBGetInvitableFriendList(activity,velritoFBGetInvitableFriListener);
					}else{
						// A failed login is reported with code 201 and no friend list.
						VelritoBasePlatform.getInstance().getVelritoFBGetInvitableFriListener().onResult(201, null);
					}	
				}
				
			});
		}

	}
	
	
	/**
	 * Rejects a null user, server or list and an empty list with a toast. The list is sent as a
	 * Serializable extra, so its runtime type must be serializable, as ArrayList is, or the cast
	 * throws ClassCastException.
	 */
	public void velritoFBInviteFriends(Activity activity,VelritoUser user, VelritoServerInfo serverInfo,List<VelritoFBFriend> fbFriends,String title,String message,VelritoFaceBookInviteFriendResultListener velritoFaceBookInviteFriendResultListener){		
		setVelritoFaceBookInviteFriendResultListener(velritoFaceBookInviteFriendResultListener);
		if(user == null || serverInfo == null || fbFriends == null || fbFriends.size() == 0){
			showToast(activity, "params is null");
			return;
		}
		Intent intent = new Intent(activity,VelritoFaceBookInviteFriends.class);
		intent.putExtra("user", user);
		intent.putExtra("server", serverInfo);
		intent.putExtra("fbFriends", (Serializable)fbFriends);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		activity.startActivity(intent);	
	}
	
	/**
	 * True whenever the Facebook SDK holds a current access token, without checking its
	 * permissions.
	 */
	public boolean isFbLogined() {
		return  getCurAccessTokenFB() != null;
	}
	
	/**
	 * Called only after a token has been seen, since it reads the user id without a null check; it
	 * builds the Graph API picture address for that id at large size and reports it with code 0.
	 */
	private void returnFbUserPic(VelritoFBPictureListener fbPictureListener){
		AccessToken aToken = getCurAccessTokenFB();
		StringBuilder pictureUrl = new StringBuilder("https://graph.facebook.com/").append(aToken.getUserId()).append("/picture?type=large");
		VelritoLog.e(TAG, "pictureUrl:"+pictureUrl);
		fbPictureListener.onReturnUrl(0, pictureUrl.toString());
	}
	
	/**
	 * Returns the Facebook user id, or null when there is no current token.
	 */
	private String returnFbid(){
		AccessToken aToken = getCurAccessTokenFB();
		VelritoLog.e(TAG, "aToken:"+aToken);
		if (aToken != null) {
			return aToken.getUserId();
		}else{
			return null;
		}
	}
	
	public AccessToken getCurAccessTokenFB(){
		return AccessToken.getCurrentAccessToken();
	}
	
	/**
	 * 返回用户facebook头像url
	 * @param activity 上下文
	 * @param fbPictureListener 结果监听
	 */
	public void returnPictureUrl(final Activity activity,final VelritoFBPictureListener fbPictureListener){
		// A null listener gets a toast and nothing else, since there is nowhere to send the
		// result.
		if(fbPictureListener == null){
			showToast(activity, "fbPictureListener is null");
			return;
		}
		if(isFbLogined()){  
			returnFbUserPic(fbPictureListener);
		}else{
			fbLogin(activity, new VelritoFBLoginListener(){
				@Override
				public void onFbLoginResult(boolean result, String fbuserid) {
					if(result){
						returnFbUserPic(fbPictureListener);
					}else{
						// Code 1 with a null address tells the listener the Facebook login failed.
						fbPictureListener.onReturnUrl(1, null);
					}	
				}
				
			});
		}
	}
	
	/**
	 * Reports code 0 with the Facebook user id, or code 1 with null when the id is null or blank
	 * or the login fails; without a token it logs in and then runs again.
	 */
	public void returnFacebookId(final Activity activity,final VelritoFBListener fBListener){
		if(fBListener == null){
			showToast(activity, "fBListener is null");
			return;
		}
		if(isFbLogined()){  
			final String fbUserId = returnFbid();			
			if (fbUserId != null && !"".equals(fbUserId.trim())) {
				fBListener.onReturnParam(0,fbUserId);
			}else{
				fBListener.onReturnParam(1,null);
			}
			
		}else{
			fbLogin(activity, new VelritoFBLoginListener(){
				@Override
				public void onFbLoginResult(boolean result, String fbuserid) {
					if(result){
						returnFacebookId(activity,fBListener);
					}else{
						fBListener.onReturnParam(1,null);
					}	
				}
				
			});
		}
	}
	
	/**
	 * 注册登录回调函数
	 */
	public void registerCallbackFB(CallbackManager callbackManager,FacebookCallback<LoginResult> facebookCallback) {
		// Routes Facebook login results delivered to the caller's CallbackManager into the given
		// callback.
		LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
	}
	
	public void addActivity(Activity activity){
		mList.add(activity);
	}
	
	/**
	 * Finishes every registered activity, skipping null entries, then empties the list; an
	 * exception from finish is printed and stops the loop before clear, leaving the list as it
	 * was.
	 */
	public void velritoExit(){
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
			mList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Login type of the running login, set by saveLoginInfo and passed back to the login page when
	 * a later step fails.
	 */
	private String currentLoginType = "normallogin";
	
	/**
	 * Writes the five user fields and commits synchronously; only a successful commit replaces the
	 * cached user, and a failed one shows a failure toast.
	 */
	private synchronized void saveUserInfo(Context context,VelritoUser user){
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(LOGIN_ID, user.getLoginId());
		editor.putString(LOGIN_STATE, user.getState());
		editor.putString(LOGIN_TYPE, user.getUserType());
		editor.putString(LOGIN_SESSIONID, user.getSessionid());
		editor.putString(LOGIN_VALUE, user.getValue());
		if(editor.commit()){
			this.user = user;
		}else{
			showToast(context , "保存用戶信息失敗！");
		}
	}
	

	/**
	 * Online logins go through the background count, whose type 9 reply continues the chain in
	 * update. Offline logins save the user at once without the count, the session check or the
	 * stored login flag.
	 */
	public void saveLoginInfo(Context context,VelritoUser user,boolean offline,String type){
		setUser(user);
		currentContext = context;
		currentLoginType = type;
		if(!offline){
			String machineCode = VelritoSDKUtil.getMachineCode(context);
			// An empty machine code shows a toast, reopens the login page and finishes the calling
			// activity, with no count request.
			if(machineCode == null || "".equals(machineCode)){
				showToast(context,context.getString(context.getResources().getIdentifier("velrito_get_mac_fail", "string", context.getPackageName())));
				go2LoginPage(context,type);
				if(context instanceof Activity){
					((Activity)context).finish();
				}
				return;
			}
			VelritoBackgroundCountAction countAction = new VelritoBackgroundCountAction(context);
			countAction.addObserver(this);
			countAction.startCount(user,machineCode);
		}else{
			islogin = true;
			saveUserInfo(context,user);
		}
	}

	
	/**
	 * Stores each user's server, both in a context-based store and in files looked up by login id.
	 */
	VelritoUserServiceHelp serviceHelp = new VelritoUserServiceHelp();
	
	/**
	 * Rebuilds the user from preferences; any key never saved comes back as an empty string.
	 */
	private VelritoUser getUserInfo(Context context){
		VelritoUser user = new VelritoUser();
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		user.setLoginId(share.getString(LOGIN_ID,""));
		user.setState(share.getString(LOGIN_STATE,""));
		user.setUserType(share.getString(LOGIN_TYPE,""));
		user.setSessionid(share.getString(LOGIN_SESSIONID,""));
		user.setValue(share.getString(LOGIN_VALUE,""));
		return user;
	}
	
	/**
	 * 显示toast消息
	 * @param context 上下文对象
	 * @param message 要显示的消息
	 */
	public void showToast(Context context,CharSequence message){
		// The Toast is built with the first context passed in and reused for later messages,
		// whatever context those calls bring.
		if(toast == null){
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}else{
			toast.setText(message);
		}
		toast.show();
	}
	
	/**
	 * Clears the automatic-login flag before opening the login page, so the next failure in this
	 * login finishes the tracked activities.
	 */
	private void go2LoginPage(Context currentContext,String type){
		LOGIN_TYPE_FLAG = false;
		Intent intent = new Intent(currentContext,VelritoLoginActivity.class);
		intent.putExtra("logintype", type);
		currentContext.startActivity(intent);
	}
	
	/**
	 * Reads the stored login flag, false when it was never written, and caches it in islogin.
	 */
	private boolean getLoginState(Context context){
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		islogin = share.getBoolean(IS_LOGINED, false);
		return islogin;
	}
	
	/**
	 * Returns whether the synchronous commit succeeded; velritoLogout relies on this value.
	 */
	private boolean setLoginState(Context context,boolean islogin){
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_LOGINED, islogin);
		return editor.commit();
	}

	private boolean isBind;
	
	/**
	 * Reads the stored bind flag, false when it was never written, and caches it in isBind.
	 */
	public boolean isBind(Context context){
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		isBind = share.getBoolean(IS_BIND, false);
		return isBind;
	}
	
	public boolean setIsBindState(Context context,boolean isbind){
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_BIND, isbind);
		return editor.commit();
	}
	
	/**
	 * Returns the stored bind account name, or an empty string when none was saved.
	 */
	public String getBindAccount(Context context){
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		return share.getString(BIND_ACCOUNT, "");
	}
	
	public boolean setBindAccount(Context context,String account){
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(BIND_ACCOUNT, account);
		return editor.commit();
	}

	/**
	 * The context is not used; every registered activity is finished, whichever context failed.
	 */
	private void finishActivity(Context context) {
		velritoExit();
	}
	
	public VelritoLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(VelritoLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public VelritoUser getUser() {
		return user;
	}

	public void setUser(VelritoUser user) {
		this.user = user;
	}
	
	public VelritoBindListener getBindListener() {
		return bindListener;
	}

	public void setBindListener(VelritoBindListener bindListener) {
		this.bindListener = bindListener;
	}
	
	public VelritoCSUser getCsuser() {
		return csuser;
	}

	public void setCsuser(VelritoCSUser csuser) {
		this.csuser = csuser;
	}
	
	public VelritoCheckVersionListener getVersionListener() {
		return versionListener;
	}

	public void setVersionListener(VelritoCheckVersionListener versionListener) {
		this.versionListener = versionListener;
	}
	
	public VelritoChangeServiceListener getServiceListener() {
		return serviceListener;
	}

	public void setServiceListener(VelritoChangeServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}
	
	/**
	 * Opens the server change screen for the user; the listener is kept for that screen to reach
	 * through getServiceListener.
	 */
	public void velritoChangeService(Context context,VelritoUser user,VelritoChangeServiceListener serviceListener) {
		setServiceListener(serviceListener);
		Debug.debugs(context,"velritoChangeService",new Object[][]{{"user",user}});
		Intent intent = new Intent(context,VelritoChangeServiceActivity.class);
		intent.putExtra("userinfo", user);
		context.startActivity(intent);
	}
	
	/**
	 * A null server shows a toast and writes nothing. Otherwise all eleven server fields are
	 * written and committed together, and a failed commit shows an error toast.
	 */
	public synchronized void  saveServerInfo(Context context,VelritoServerInfo server){
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		if(server == null){
		  showToast(context,context.getString(context.getResources().getIdentifier("eff_service_list_null", "string", context.getPackageName())));
		  return;
		}else{ 
			editor.putString(SERVER_ID, server.getServerid());
			editor.putString(SERVER_NAME, server.getName());
			editor.putString(SERVER_ADDRESS, server.getAddress());
			editor.putString(SERVER_GAME, server.getGame());
			editor.putString(SERVER_TYPE, server.getType());
			editor.putString(SERVER_IS_WALLED, server.getIswalled());
			editor.putString(SERVER_VERS, server.getVers());
			editor.putString(SERVER_MD5, server.getMd5());
			editor.putString(SERVER_STATUS, server.getStatus());
			editor.putString(SERVER_INFO, server.getInfo());
			editor.putString(SERVER_PORT, server.getPort());
			
			if(!editor.commit()){ 
				showToast(context,context.getString(context.getResources().getIdentifier("eff_save_service_info_error", "string", context.getPackageName())));
			}
		}
	}
	
	/**
	 * Returns null when no server id was saved, so an empty id stands for no saved server;
	 * otherwise every field is read back and the server is flagged with setHistory(true).
	 */
	public VelritoServerInfo getLocalServerInfo(Context context){
		VelritoServerInfo server = new VelritoServerInfo();
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		server.setServerid(share.getString(SERVER_ID,""));
		if("".equals(server.getServerid())){
			return null;
		}
		server.setName(share.getString(SERVER_NAME,""));
		server.setAddress(share.getString(SERVER_ADDRESS,""));
		server.setGame(share.getString(SERVER_GAME,""));
		server.setType(share.getString(SERVER_TYPE,""));
		server.setIswalled(share.getString(SERVER_IS_WALLED,""));
		server.setVers(share.getString(SERVER_VERS,""));
		server.setMd5(share.getString(SERVER_MD5,""));
		server.setStatus(share.getString(SERVER_STATUS,""));
		server.setInfo(share.getString(SERVER_INFO,""));
		server.setPort(share.getString(SERVER_PORT,""));
		server.setHistory(true);
		return server;
	}

	private VelritoUserServiceListener getUserServiceListener() {
		return userServiceListener;
	}

	private void setUserServiceListener(
			VelritoUserServiceListener userServiceListener) {
		this.userServiceListener = userServiceListener;
	}
	
	public VelritoPayListener getPayListener() {
		return payListener;
	}

	public void setPayListener(VelritoPayListener payListener) {
		this.payListener = payListener;
	}
	
	private final String FB_USERID = "fb_userid";

	public VelritoFBGetInvitableFriListener getVelritoFBGetInvitableFriListener() {
		return velritoFBGetInvitableFriListener;
	}

	public void setVelritoFBGetInvitableFriListener(
			VelritoFBGetInvitableFriListener velritoFBGetInvitableFriListener) {
		this.velritoFBGetInvitableFriListener = velritoFBGetInvitableFriListener;
	}

	public VelritoFaceBookInviteFriendResultListener getVelritoFaceBookInviteFriendResultListener() {
		return velritoFaceBookInviteFriendResultListener;
	}

	public void setVelritoFaceBookInviteFriendResultListener(
			VelritoFaceBookInviteFriendResultListener velritoFaceBookInviteFriendResultListener) {
		this.velritoFaceBookInviteFriendResultListener = velritoFaceBookInviteFriendResultListener;
	}
	
	public static Bitmap getFaceBookSharedBitmap() {
		return mFaceBookSharedBitmap;
	}

	public static void setFaceBookSharedBitmap(Bitmap mFaceBookSharedBitmap) {
		VelritoBasePlatform.mFaceBookSharedBitmap = mFaceBookSharedBitmap;
	}

	/**
	 * Drops the static reference so the bitmap can be collected once the photo screen no longer
	 * holds it.
	 */
	public static void recyclingFaceBookSharedBitmap(){
		if(mFaceBookSharedBitmap!=null){
			mFaceBookSharedBitmap=null;
		}
	}
}
