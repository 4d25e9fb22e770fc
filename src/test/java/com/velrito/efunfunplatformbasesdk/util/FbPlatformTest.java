/*
 * Drives the Facebook and sharing calls of VelritoBasePlatform: login, id and picture lookup, app
 * invite, link and photo share, invitable friends, friend invites, and logout. The test implements
 * every listener itself, and each callback appends a short line to heard, so each test ends by
 * asserting the whole callback sequence. Before each test the platform singleton is cleared by
 * reflection and a caller activity is built. The current AccessToken decides whether a call
 * answers at once or first starts VelritoFacebookLoginActivity. open() builds the next started
 * screen and expects it to finish after one pass. Teardown resets the token and
 * FacebookDialogBase.lastShown, the content of the last dialog shown.
 */
package com.velrito.efunfunplatformbasesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.*;
import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;
import com.velrito.efunfunplatformbasesdk.dto.VelritoFaceBookInviteFriendResult;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.*;
import com.velrito.efunfunplatformbasesdk.ui.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The platform's Facebook and sharing calls, through their screens and the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FbPlatformTest implements VelritoFBLoginListener, VelritoFBListener, VelritoFBPictureListener,
		VelritoFBAppInviteListener, VelritoFBShareListener, VelritoFBGetInvitableFriListener,
		VelritoFaceBookInviteFriendResultListener {

	/**
	 * Holds one line per callback in arrival order; the line formats are set by the listener
	 * methods at the end of the class.
	 */
	private final List<String> heard = new ArrayList<String>();
	private VelritoBasePlatform platform;
	private Activity caller;

	@Before
	public void setUp() throws Exception {
		// Nulling the static mPlatform makes getInstance build a new platform, so nothing held by
		// an earlier test carries over.
		Field field = VelritoBasePlatform.class.getDeclaredField("mPlatform");
		field.setAccessible(true);
		field.set(null, null);
		platform = VelritoBasePlatform.getInstance();
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		AccessToken.setCurrentAccessToken(null);
		// lastShown is static too; clearing it keeps a dialog from another test from satisfying a
		// cast or assertion.
		FacebookDialogBase.lastShown = null;
	}

	/**
	 * No permissions gives a token without user_friends, which the invitable friends call treats
	 * as needing a login.
	 */
	private static void login(String fbUserId, String... permissions) {
		AccessToken.setCurrentAccessToken(new AccessToken(fbUserId, Arrays.asList(permissions)));
	}

	/** Builds the screen the caller started last and runs what it posted. */
	private <T extends Activity> ActivityController<T> open(Class<T> screen) {
		// getNextStartedActivity consumes the intent, so successive opens take the started screens
		// in order, and the class check fails on a different screen.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// Draining the looper runs what the screen posted, after which each of these screens must
		// have finished itself.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		return controller;
	}

	@Test
	public void fbLoginTellsTheFacebookUser() {
		login("fb1");
		platform.fbLogin(caller, this);
		open(VelritoFacebookLoginActivity.class);
		// Without a token the login screen reports false and a null id.
		AccessToken.setCurrentAccessToken(null);
		platform.fbLogin(caller, this);
		open(VelritoFacebookLoginActivity.class);
		assertEquals(Arrays.asList("login true fb1", "login false null"), heard);
	}

	@Test
	public void facebookIdAndPicture() {
		login("fb2");
		// With a token both answers come at once with code 0 and start no screen, so the next
		// started screen is the one from the tokenless call below.
		platform.returnFacebookId(caller, this);
		platform.returnPictureUrl(caller, this);
		AccessToken.setCurrentAccessToken(null);
		platform.returnFacebookId(caller, this);
		open(VelritoFacebookLoginActivity.class);
		platform.returnPictureUrl(caller, this);
		open(VelritoFacebookLoginActivity.class);
		// The token is set after this call but before its login screen is built, so that screen
		// reports code 0 and fb2, while the two before it saw no token and reported 1 and null.
		platform.returnFacebookId(caller, this);
		login("fb2");
		open(VelritoFacebookLoginActivity.class);
		assertEquals(Arrays.asList("id 0 fb2", "url 0 https://graph.facebook.com/fb2/picture?type=large",
				"id 1 null", "url 1 null", "id 0 fb2"), heard);
		// A null listener gets a toast naming that listener and no callback.
		platform.returnFacebookId(caller, null);
		assertEquals("fBListener is null", ShadowToast.getTextOfLatestToast());
		platform.returnPictureUrl(caller, null);
		assertEquals("fbPictureListener is null", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appInviteLogsInFirst() {
		login("fb3");
		platform.velritoAppInviteFriends(caller, "http://app/link", "http://app/preview.png", this);
		open(VelritoFacebookAppInviteActivity.class);
		AppInviteContent content = (AppInviteContent) FacebookDialogBase.lastShown;
		assertEquals("http://app/link", content.getApplinkUrl());
		assertEquals("http://app/preview.png", content.getPreviewImageUrl());
		AccessToken.setCurrentAccessToken(null);
		// Without a token the login screen comes first; the token is set before it is built, so
		// the login succeeds and the invite screen follows with link2 and a null preview.
		platform.velritoAppInviteFriends(caller, "http://app/link2", null, this);
		login("fb3");
		open(VelritoFacebookLoginActivity.class);
		open(VelritoFacebookAppInviteActivity.class);
		assertEquals("http://app/link2", ((AppInviteContent) FacebookDialogBase.lastShown).getApplinkUrl());
		AccessToken.setCurrentAccessToken(null);
		// Without a token when the login screen runs, the invite reports false and no invite
		// screen follows.
		platform.velritoAppInviteFriends(caller, "http://app/link3", null, this);
		open(VelritoFacebookLoginActivity.class);
		assertEquals(Arrays.asList("invite true", "invite true", "invite false"), heard);
	}

	@Test
	public void linkShareLogsInFirst() {
		login("fb4");
		platform.velritoFbShare(caller, "Title", "Text", "http://game/", "http://game/p.png", this);
		open(VelritoFacebookLinkShareActivity.class);
		ShareLinkContent content = (ShareLinkContent) FacebookDialogBase.lastShown;
		assertEquals("Title Text http://game/ http://game/p.png", content.getContentTitle() + " "
				+ content.getContentDescription() + " " + content.getContentUrl() + " " + content.getImageUrl());
		AccessToken.setCurrentAccessToken(null);
		// Null description and URLs pass through, so the content keeps just the title and a null
		// URL.
		platform.velritoFbShare(caller, "Only title", null, null, null, this);
		login("fb4");
		open(VelritoFacebookLoginActivity.class);
		open(VelritoFacebookLinkShareActivity.class);
		content = (ShareLinkContent) FacebookDialogBase.lastShown;
		assertEquals("Only title", content.getContentTitle());
		assertNull(content.getContentUrl());
		AccessToken.setCurrentAccessToken(null);
		platform.velritoFbShare(caller, "Title", null, null, null, this);
		open(VelritoFacebookLoginActivity.class);
		assertEquals(Arrays.asList("share true", "share true", "share false"), heard);
	}

	@Test
	public void photoShareSharesTheCompressedPhotoOnce() {
		// Marks a red diagonal that wraps at row 48 (x = 50 lands on row 2), so the picture has
		// detail for the JPEG comparison.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 64; x++) {
			photo.setPixel(x, x % 48, Color.RED);
		}
		platform.velritoFBPhotoShare(caller, photo, 30, this);
		// peek keeps the intent, so it can build the same screen a second time after open consumes
		// it.
		Intent intent = shadowOf(caller).peekNextStartedActivity();
		ActivityController<VelritoFacebookPhotoActivity> screen = open(VelritoFacebookPhotoActivity.class);
		List<SharePhoto> photos = ((SharePhotoContent) FacebookDialogBase.lastShown).getPhotos();
		assertEquals(1, photos.size());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 30, jpeg);
		byte[] bytes = jpeg.toByteArray();
		// The shared bitmap equals the photo compressed to JPEG at quality 30 and decoded, the
		// quality passed to velritoFBPhotoShare.
		assertTrue(photos.get(0).getBitmap().sameAs(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
		screen.destroy();
		// A second screen built from the same intent finishes at once and reports share false, so
		// the photo is shared only once.
		assertTrue(Robolectric.buildActivity(VelritoFacebookPhotoActivity.class, intent).setup().get().isFinishing());
		assertEquals(Arrays.asList("share true", "share false"), heard);
	}

	@Test
	public void invitableFriendsFromTheGraph() throws Exception {
		// The platform asks the Graph for /<fbUserId>/invitable_friends, and setReply fixes the
		// answer to that path.
		String path = "/fb6/invitable_friends";
		login("fb6", "user_friends");
		GraphRequest.setReply(path, new JSONObject("{data:[{id:'t1',name:'Ann',picture:{data:{url:'http://p/1'}}}]}"));
		platform.velritoFBGetInvitableFriendList(caller, this);
		shadowOf(Looper.getMainLooper()).idle();
		// An empty data array reports code 202 with a null list, and a null reply reports 201.
		GraphRequest.setReply(path, new JSONObject("{data:[]}"));
		platform.velritoFBGetInvitableFriendList(caller, this);
		shadowOf(Looper.getMainLooper()).idle();
		GraphRequest.setReply(path, null);
		platform.velritoFBGetInvitableFriendList(caller, this);
		shadowOf(Looper.getMainLooper()).idle();
		// A token without user_friends sends the call to the login screen; the permission and a
		// new reply are set before that screen is built, so it returns 200 with t2.
		login("fb6");
		platform.velritoFBGetInvitableFriendList(caller, this);
		login("fb6", "user_friends");
		GraphRequest.setReply(path, new JSONObject("{data:[{id:'t2',name:'Bo',picture:{data:{url:'http://p/2'}}}]}"));
		open(VelritoFacebookLoginActivity.class);
		AccessToken.setCurrentAccessToken(null);
		// With no token at all, the login screen reports 201 and a null list.
		platform.velritoFBGetInvitableFriendList(caller, this);
		open(VelritoFacebookLoginActivity.class);
		assertEquals(Arrays.asList("friends 200 t1 Ann http://p/1", "friends 202 null", "friends 201 null",
				"friends 200 t2 Bo http://p/2", "friends 201 null"), heard);
	}

	@Test
	public void inviteReportsTheNewRecipients() {
		VelritoUser user = new VelritoUser();
		user.setLoginId("100001");
		VelritoServerInfo server = new VelritoServerInfo();
		server.setServerid("1");
		// The first invite sends both ids as recipients and reports both.
		invite(user, server, "t1", "t2");
		assertEquals(Arrays.asList("t1", "t2"), ((GameRequestContent) FacebookDialogBase.lastShown).getRecipients());
		// t2 was already invited for this user and server, so only t3 is reported; asking for t3
		// alone again then reports 202 with no ids.
		invite(user, server, "t2", "t3");
		invite(user, server, "t3");
		server.setServerid("2");
		// On server 2, t3 counts as new again, so the invited ids are kept per server.
		invite(user, server, "t3");
		assertEquals(Arrays.asList("invited 200 [t1, t2]", "invited 200 [t3]", "invited 202 null", "invited 200 [t3]"), heard);
		// A null user, a null server or an empty friend list each only shows a toast: three
		// toasts, the last "params is null", and no screen started.
		platform.velritoFBInviteFriends(caller, null, server, friends("t1"), "Come", "", this);
		platform.velritoFBInviteFriends(caller, user, null, friends("t1"), "Come", "", this);
		platform.velritoFBInviteFriends(caller, user, server, friends(), "Come", "", this);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("params is null", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(caller).getNextStartedActivity());
	}

	private void invite(VelritoUser user, VelritoServerInfo server, String... ids) {
		platform.velritoFBInviteFriends(caller, user, server, friends(ids), "Come", "http://game/", this);
		open(VelritoFaceBookInviteFriends.class);
	}

	/**
	 * Only the id is set on each friend, which is all the invite call needs here.
	 */
	private static List<VelritoFBFriend> friends(String... ids) {
		List<VelritoFBFriend> friends = new ArrayList<VelritoFBFriend>();
		for (String id : ids) {
			VelritoFBFriend friend = new VelritoFBFriend();
			friend.setId(id);
			friends.add(friend);
		}
		return friends;
	}

	@Test
	public void clearSessionAndSwitchAccountLogOut() {
		login("fb8");
		// Clearing the session drops the current token; switching account also drops it and starts
		// the login screen with logintype "switchaccount".
		platform.velritoClearFacebookSession();
		assertNull(AccessToken.getCurrentAccessToken());
		login("fb8");
		platform.velritoSwitchAccount(caller);
		assertNull(AccessToken.getCurrentAccessToken());
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(VelritoLoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("switchaccount", intent.getStringExtra("logintype"));
	}

	@Override
	public void onFbLoginResult(boolean ok, String fbUserId) {
		heard.add("login " + ok + " " + fbUserId);
	}

	@Override
	public void onReturnParam(int code, String fbUserId) {
		heard.add("id " + code + " " + fbUserId);
	}

	@Override
	public void onReturnUrl(int code, String url) {
		heard.add("url " + code + " " + url);
	}

	@Override
	public void onAppInviteCallBack(boolean ok) {
		heard.add("invite " + ok);
	}

	@Override
	public void onShareCallBack(boolean ok) {
		heard.add("share " + ok);
	}

	@Override
	public void onResult(int code, List<VelritoFBFriend> list) {
		// A list of exactly one friend prints that friend's id, name and picture; any other list,
		// null included, prints as the list itself, such as "friends 202 null".
		VelritoFBFriend f = list == null || list.size() != 1 ? null : list.get(0);
		heard.add("friends " + code + (f == null ? " " + list : " " + f.getId() + " " + f.getName() + " " + f.getPictureUrl()));
	}

	@Override
	public void onFaceBookInviteFriendResult(VelritoFaceBookInviteFriendResult result) {
		heard.add("invited " + result.getCode() + " " + result.getInvitedFriendsId());
	}
}
