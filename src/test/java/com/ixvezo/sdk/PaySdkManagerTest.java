/*
 * Robolectric tests that drive SdkManager's pay, server list, guest binding and customer-service
 * calls for a logged-in guest. Unity callbacks are read through SdkManagerCoreTest.sent and
 * platform requests through the shared StubServer. Before each test, logIn builds the game
 * activity, runs init, logs a guest in with PayTestSupport.guestLogin, and hands that user and a
 * server with id 1 named "Server 1" to the platform's login listener. Screens are reached with
 * PayTestSupport.open and results are awaited, because replies arrive asynchronously.
 */
package com.ixvezo.sdk;

import static com.ixvezo.sdk.SdkManagerCoreTest.restart;
import static com.ixvezo.sdk.SdkManagerCoreTest.sent;
import static com.velrito.efunfunplatformbasesdk.ui.PayTestSupport.await;
import static com.velrito.efunfunplatformbasesdk.ui.PayTestSupport.guestLogin;
import static com.velrito.efunfunplatformbasesdk.ui.PayTestSupport.id;
import static com.velrito.efunfunplatformbasesdk.ui.PayTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvezo.dzfs.CustomPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoGooglePayActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoPayIndexActivty;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.ResLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import org.json.JSONObject;

import stubserver.StubServer;

/**
 * SdkManager's pay, server list, guest binding and customer service after a login, and what Unity
 * gets from them.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySdkManagerTest {
	private Activity game;
	private VelritoUser user;
	/**
	 * JUnit creates a new instance for each test, so this field is filled again each time; the
	 * bind test replaces it with a new singleton from restart.
	 */
	private SdkManager sdk = SdkManager.getSingleton();

	/** A guest logs in on the stand-in; the platform's end of a login hands it to SdkManager's listener. */
	@Before
	public void logIn() throws Exception {
		game = Robolectric.buildActivity(CustomPlayerActivity.class).setup().get();
		sdk.init();
		user = guestLogin(game);
		sdk.login();
		VelritoServerInfo server = new VelritoServerInfo();
		server.setServerid("1");
		server.setName("Server 1");
		server.setNoticeAlt("Welcome");
		VelritoBasePlatform.getInstance().getLoginListener().onLoginResult(user, server);
		// Dropping the login's messages here means sent() in each test counts only the callbacks
		// that test causes.
		UnityPlayer.messages.clear();
	}

	@Test
	public void payBuysOnPlayAndSendsCoins() throws Exception {
		// The two arguments reach the pay screen as the roleName and rid extras, checked below.
		sdk.pay("Hero", "r9");
		VelritoPayIndexActivty index = open(VelritoPayIndexActivty.class);
		// The index screen finishes itself at once and passes the server on.
		assertTrue(index.isFinishing());
		Parcel parcel = Parcel.obtain(); // the server as an intent carries it to another process
		((VelritoServerInfo) index.getIntent().getParcelableExtra("serverinfo")).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals("Welcome", VelritoServerInfo.CREATOR.createFromParcel(parcel).getNoticeAlt());
		VelritoGooglePayActivity screen = open(VelritoGooglePayActivity.class);
		Bundle extras = screen.getIntent().getExtras();
		// The six extras are joined with commas so one assertion shows them all: sv carries the
		// server id 1 and gameCode is dzfstw.
		assertEquals(user.getLoginId() + ",1,dzfstw,Server 1,Hero,r9", extras.getString("uid") + "," + extras.getString("sv") + ","
				+ extras.getString("gameCode") + "," + extras.getString("serverName") + "," + extras.getString("roleName") + "," + extras.getString("rid"));
		final GridView grid = (GridView) screen.findViewById(id("eff_googlepay_list"));
		await(() -> grid.getAdapter() != null);
		// The stub offers two items; the one at position 1 is clicked below.
		assertEquals(2, grid.getAdapter().getCount());
		TextView desc = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(id("eff_google_item_coin_desc"));
		assertEquals("30 bonus coins", desc.getText().toString());

		// The purchase is not paid by default, so only the failure toast appears and Unity gets no
		// pay callback.
		grid.performItemClick(null, 1, 1);
		final String unpaid = ResLoader.getString(screen, "eff_purchase_fail");
		await(() -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sent("VelritoSdkPayCallBack").isEmpty());

		// Makes the next purchase come back paid, so the same click now succeeds.
		IabHelper.setNextPurchasePaid(true);
		grid.performItemClick(null, 1, 1);
		await(() -> ShadowToast.showedToast("储值成功，点数：330"));
		assertTrue(ShadowToast.showedToast(ResLoader.getString(screen, "eff_pay_success")));
		// Waits until this user has made two getItems requests before checking the coin request.
		await(() -> count("getItems") == 2);
		// last() ignores the uid, so this is the most recent sendCoin request of any user.
		assertEquals("dzfstw.coin330", last("sendCoin").get("sku"));
		assertEquals(1, sent("VelritoSdkPayCallBack").size());
		JSONObject paid = sent("VelritoSdkPayCallBack").get(0);
		// The pay callback carries the user's login id and the server id 1 from logIn.
		assertEquals(user.getLoginId() + " 1", paid.optString("userid") + " " + paid.optJSONObject("server").optString("serverid"));
	}

	@Test
	public void serverListChangesTheServer() throws Exception {
		sdk.serverList();
		VelritoChangeServiceActivity screen = open(VelritoChangeServiceActivity.class);
		final ListView list = (ListView) screen.findViewById(id("eff_service_list"));
		await(() -> list.getAdapter() != null);
		assertEquals("Server 2", list.getAdapter().getItem(1));
		// Picking "Server 2" finishes the screen, saves server id 2 as the local server and sends
		// one server-list callback with the user's session.
		list.performItemClick(null, 1, 1);
		assertTrue(screen.isFinishing());
		assertEquals("2", VelritoBasePlatform.getInstance().getLocalServerInfo(game).getServerid());
		JSONObject changed = sent("VelritoSdkServerListCallBack").get(0);
		assertEquals(user.getLoginId() + " " + user.getSessionid() + " 2 Server 2", changed.optString("userid") + " " + changed.optString("sessionid")
				+ " " + changed.optJSONObject("server").optString("serverid") + " " + changed.optJSONObject("server").optString("name"));
	}

	@Test
	public void bindVisitorBindsTheGuestOnce() throws Exception {
		// the guest's login is stored, as the login screens store it on a device with an id
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c1e7a3d4086");
		// Saving the login sends a login callback to Unity, awaited next.
		VelritoBasePlatform.getInstance().saveLoginInfo(game, user, false, "normallogin");
		await(() -> sent("VelritoSdkLoginCallBack").size() == 1);
		sdk.bindVisitor();
		VelritoBindActivity screen = open(VelritoBindActivity.class);
		String account = "player" + user.getLoginId();
		((EditText) screen.findViewById(id("eff_bind_account"))).setText(account);
		((EditText) screen.findViewById(id("eff_bind_password"))).setText("secret");
		// The bind request is asynchronous, so the screen's finishing marks its end.
		screen.findViewById(id("eff_bind_button")).performClick();
		await(() -> screen.isFinishing());
		assertTrue(VelritoBasePlatform.getInstance().isBind(game));
		assertEquals(account, VelritoBasePlatform.getInstance().getBindAccount(game));
		// A bound account is no longer a guest, so isVisitor reports "0".
		assertEquals("0", sdk.isVisitor());
		sdk.bindVisitor();
		// A second bind is refused with a toast, opening no screen.
		assertEquals("您已綁定賬號", ShadowToast.getTextOfLatestToast());

		// restart does not clear Unity's messages, so the new login's callback is the second one:
		// the first came from saveLoginInfo above.
		sdk = restart();
		sdk.init();
		sdk.login();
		await(() -> sent("VelritoSdkLoginCallBack").size() == 2);
		JSONObject login = sent("VelritoSdkLoginCallBack").get(1);
		// After a fresh process the login reports state 0, so the binding was read back from
		// storage.
		assertEquals(user.getLoginId() + ",0", login.optString("userid") + "," + login.optString("state"));
		assertEquals("0", sdk.isVisitor());
		sdk.bindVisitor();
		assertEquals("您已綁定賬號", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customServiceCenterOpensThePage() throws Exception {
		sdk.customServiceCenter("Hero & Co");
		WebView web = (WebView) open(VelritoCsCenterActivity.class).findViewById(id("eff_cs_web"));
		// The role name is form-encoded in the page URL: the space becomes "+" and "&" becomes
		// "%26".
		assertEquals("http://mport.sdk-host.example/cs.do?gamecode=dzfstw&uid=" + user.getLoginId() + "&serverid=1&rolename=Hero+%26+Co",
				shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Counts requests with the given method whose uid is this test's user, so other accounts'
	 * requests on the shared server are ignored.
	 */
	private int count(String method) throws Exception {
		int n = 0;
		for (Map<String, String> r : StubServer.shared().platform().requests()) {
			n += method.equals(r.get("method")) && user.getLoginId().equals(r.get("uid")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Scans all requests and keeps the last one with the given method, whatever its uid; returns
	 * null if there is none.
	 */
	private Map<String, String> last(String method) throws Exception {
		Map<String, String> last = null;
		for (Map<String, String> r : StubServer.shared().platform().requests()) {
			last = method.equals(r.get("method")) ? r : last;
		}
		return last;
	}
}
