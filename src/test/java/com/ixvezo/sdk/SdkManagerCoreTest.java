/*
 * Robolectric tests for the SDK jobs that Unity starts through SdkManager: init with permissions,
 * version and language checks, partner and automatic login, user detection, logout and account
 * switching. They all run against the shared StubServer, and the tests change its platform
 * settings to steer its replies. setUp reloads the platform, fixes the device's ANDROID_ID, resets
 * static SDK flags and Unity's message log, then mimics a fresh process through newProcess.
 * Results are checked three ways: Unity messages parsed by sent, platform request methods since
 * the last newProcess through methods, and "Result code" lines logged under the SdkManager tag. UI
 * and network replies come back asynchronously, so await keeps idling the main looper until a
 * condition holds or 15 seconds pass. PaySdkManagerTest reuses restart and sent.
 */
package com.ixvezo.sdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.velrito.efunfunplatformbasesdk.ui.PayTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import com.facebook.AccessToken;
import com.ixvezo.dzfs.CustomPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPermissionInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoGoogleLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoPermissionTips;
import com.velrito.view.ResLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The SDK's jobs as Unity starts them through SdkManager, against the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerCoreTest {
	private static final String LOGIN = "VelritoSdkLoginCallBack";
	private StubServer server;
	/**
	 * The server's live settings map: a change made here shapes the replies to later requests.
	 */
	private Map<String, Object> settings;
	private Application app;
	private SdkManager sdk;
	/**
	 * The number of requests the server had logged at the last newProcess, so methods() lists only
	 * the requests made since then.
	 */
	private int seen;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		// The server is shared between tests, so its platform state is reloaded before settings
		// are read.
		server.platform().reload();
		settings = server.platform().settings();
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID gives every test the same device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c1e7a3d4086");
		// Static SDK state is reset here because restart clears only the platform and SdkManager
		// singletons.
		VelritoBasePlatform.LOGIN_TYPE_FLAG = false;
		VelritoConstant.VELRITO_LANGUAGE_STATE = null;
		UnityPlayer.messages.clear();
		newProcess();
	}

	private void newProcess() throws Exception {
		sdk = restart();
		seen = server.platform().requests().size();
	}

	/** What a new process has: no platform or SdkManager yet, the game's activity running. */
	static SdkManager restart() throws Exception {
		set(VelritoBasePlatform.class, "mPlatform", null);
		set(VelritoBasePlatform.class, "isInitPlatform", false);
		set(SdkManager.class, "mSingleton", null);
		// With the statics cleared, getSingleton builds a new SdkManager and a new platform as a
		// new process would, once the game activity has been set up.
		Robolectric.buildActivity(CustomPlayerActivity.class).setup();
		return SdkManager.getSingleton();
	}

	@Test
	public void initFirstRunAsksPermissionsThenChecksVersionAndLanguage() throws Exception {
		// Language flag "0" with a custom language means the check should settle on en_US,
		// asserted at the end.
		map("language").put("flag", "0");
		map("language").put("customlanguage", "en_US");
		sdk.init();
		VelritoAdAndVersionActivity screen = open(VelritoAdAndVersionActivity.class);
		// Idling lets the permission tips dialog appear.
		idle();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips instanceof VelritoPermissionTips);
		GridView grid = (GridView) tips.findViewById(id("velrito_gridview", "id"));
		assertEquals(2, grid.getAdapter().getCount());
		// The two rows use resources numbered 6 + 3 * i, so 6 for i = 0 and 9 for i = 1.
		for (int i = 0; i < 2; i++) {
			VelritoPermissionInfo info = (VelritoPermissionInfo) grid.getAdapter().getItem(i);
			assertEquals(string("velrito_permission_text" + (6 + 3 * i)), info.getDescription());
			assertEquals(id("velrito_permission_icon" + (6 + 3 * i), "drawable"), shadowOf(info.getIcon()).getCreatedFromResId());
		}
		tips.findViewById(id("velrito_permission_next", "id")).performClick();
		String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
		shadowOf(app).grantPermissions(asked);
		// Request code 2003 with both results 0 (granted) lets init go on to the version and
		// language checks.
		screen.onRequestPermissionsResult(2003, asked, new int[] {0, 0});
		// The first-launch report is sent asynchronously and records firstLaunchSent, so the wait
		// covers both it and the screen finishing.
		await(() -> screen.isFinishing() && app.getSharedPreferences("velrito_ad", 0).getBoolean("firstLaunchSent", false));
		assertVersionResult(200);
		assertEquals("en_US", VelritoConstant.VELRITO_LANGUAGE_STATE);
		assertTrue(methods().containsAll(Arrays.asList("getVersionInfo", "getLanguage", "firstLaunch")));
	}

	@Test
	public void initHigherForcedVersionShowsUpdateWithoutCancel() throws Exception {
		// A higher real version with isForce "1" makes the update dialog mandatory: the negative
		// button is hidden.
		map("version").put("realVersion", "2");
		map("version").put("isForce", "1");
		VelritoAdAndVersionActivity screen = grantedInit();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("velrito_text_newversion") + "1.0", shadowOf(update).getTitle());
		assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// Cancelling the forced update logs result 400, kills the process and finishes the screen,
		// and the language falls back to zh_TW.
		update.cancel();
		idle();
		assertVersionResult(400);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(screen.isFinishing());
		assertEquals("zh_TW", VelritoConstant.VELRITO_LANGUAGE_STATE);
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void initFailedVersionCheckRetries() throws Exception {
		// A wrong gameCode makes the version check fail, which shows the retry dialog; the right
		// code is restored before Retry, so the second attempt logs 200.
		settings.put("gameCode", "another");
		VelritoAdAndVersionActivity screen = grantedInit();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && VelritoConstant.VELRITO_LANGUAGE_STATE != null);
		assertEquals("zh_TW", VelritoConstant.VELRITO_LANGUAGE_STATE);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("velrito_update_error_title"), shadowOf(retry).getTitle());
		settings.put("gameCode", "dzfstw");
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(screen::isFinishing);
		assertVersionResult(200);
	}

	@Test
	public void initDeniedPermissionReports400() throws Exception {
		sdk.init();
		VelritoAdAndVersionActivity screen = open(VelritoAdAndVersionActivity.class);
		idle();
		ShadowDialog.getLatestDialog().findViewById(id("velrito_permission_next", "id")).performClick();
		String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		// Both results are -1 (denied), which leads to the dialog that points to app settings.
		screen.onRequestPermissionsResult(2003, asked, new int[] {-1, -1});
		AlertDialog settingsTips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("eff_permission_setting"), settingsTips.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Declining that dialog logs result 400 and finishes the screen.
		settingsTips.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertVersionResult(400);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginFromLoginPageReportsUserAndServer() throws Exception {
		VelritoGoogleLoginActivity google = googleScreen();
		assertEquals("normallogin", google.getIntent().getStringExtra("logintype"));
		// The identity string becomes the account's partner id on the server.
		google.getIdentity("g-1");
		assertLoginSent("go", "g-1");
		assertTrue(google.isFinishing());
		// A finished login records isLogined in the "velrito" preferences.
		assertTrue(app.getSharedPreferences("velrito", 0).getBoolean("isLogined", false));
	}

	@Test
	public void facebookLoginFromLoginPage() throws Exception {
		// A current access token is set so that the Facebook screen uses it.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-1", Arrays.asList("public_profile")));
		sdk.init();
		sdk.login();
		View facebook = open(VelritoLoginActivity.class).findViewById(id("velrito_login_facebook", "id"));
		// The tap is reused: it first runs offline, then again once the platform is reachable.
		Runnable tap = () -> {
			facebook.performClick();
			open(VelritoFacebookLoginActivity.class);
		};
		offline(tap);
		assertNull(AccessToken.getCurrentAccessToken()); // a failed partner request logs out of Facebook
		AccessToken.setCurrentAccessToken(new AccessToken("fb-1", Arrays.asList("public_profile")));
		tap.run();
		assertLoginSent("fb", "fb-1");
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void partnerLoginFailuresToast() throws Exception {
		VelritoGoogleLoginActivity google = googleScreen();
		// A mismatched partner key gives error 1005, a missing key gives 1006, and an unreachable
		// platform gives the network-failure toast.
		map("partnerKeys").put("go", "another key");
		loginFails(() -> google.getIdentity("g-0"), "velrito_partner_1005");
		map("partnerKeys").remove("go");
		loginFails(() -> google.getIdentity("g-0"), "velrito_partner_1006");
		offline(() -> google.getIdentity("g-0"));
	}

	@Test
	public void automaticLoginChecksTheStoredSession() throws Exception {
		googleLogin("g-2");
		// only the file on external storage still holds the server
		app.getSharedPreferences("velrito_user_server", 0).edit().clear().commit();
		// The new process keeps only the stored login, so init and login below log in without a
		// screen.
		newProcess();
		sdk.init();
		sdk.login();
		await(() -> sent(LOGIN).size() == 2);
		// The automatic login resends a callback identical to the first one, making only a
		// checkSession request and opening no login page.
		assertEquals(sent(LOGIN).get(0).toString(), sent(LOGIN).get(1).toString());
		assertEquals(Arrays.asList("checkSession"), methods());
		assertFalse(started(VelritoLoginActivity.class));

		// Once the server's session id no longer matches the stored one, login falls back to the
		// login page.
		server.platform().account(sent(LOGIN).get(0).optString("userid")).put("sessionid", "expired");
		sdk.login();
		await(() -> started(VelritoLoginActivity.class));

		// With no active network, login shows a toast and still opens the login page; started()
		// saw only starts made after the previous check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sdk.login();
		assertEquals(string("velrito_no_network"), ShadowToast.getTextOfLatestToast());
		assertTrue(started(VelritoLoginActivity.class));
	}

	@Test
	public void detectUserInfoSavesTheServer() throws Exception {
		googleLogin("g-3");
		// Detection takes server 2 from the server list and also saves it as the local server with
		// its version and checksum.
		sdk.detectUserInfo();
		await(() -> sent("VelritoSdkDetectUserInfoCallBack").size() == 1);
		JSONObject detected = sent("VelritoSdkDetectUserInfoCallBack").get(0), s = detected.optJSONObject("server");
		assertEquals(Arrays.asList(sent(LOGIN).get(0).optString("userid"), "2", "Welcome back"),
				Arrays.asList(detected.optString("userid"), s.optString("serverid"), s.optString("noticeAlt")));
		VelritoServerInfo local = VelritoBasePlatform.getInstance().getLocalServerInfo(app);
		assertEquals(Arrays.asList("2", "1.0.1", "0cc175b9c0f1b6a831c399e269772661"), Arrays.asList(local.getServerid(), local.getVers(), local.getMd5()));

		((List<?>) settings.get("servers")).remove(1);
		// With server 2 removed from the list, detection fails with error code 9002 and sends no
		// second callback.
		sdk.detectUserInfo();
		await(() -> (string("velrito_server_fail") + string("velrito_error_code") + "9002").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, sent("VelritoSdkDetectUserInfoCallBack").size());

		((VelritoServerInfo) get(sdk, "mServerInfo")).setServerid(" ");
		// A blank server id is rejected with a toast at once, before any request is made.
		sdk.detectUserInfo();
		assertEquals(string("velrito_parameter_no_null"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutAndSwitchAccountClearTheLogin() throws Exception {
		googleLogin("g-4");
		// A user logged in through Google is reported as a visitor, "1".
		assertEquals("1", sdk.isVisitor());
		sdk.logout();
		// Two logouts give the same list as the single login callback, so the second logout sends
		// Unity nothing.
		sdk.logout();
		assertEquals(sent(LOGIN).toString(), sent("VelritoSdkLogoutCallBack").toString());
		assertFalse(app.getSharedPreferences("velrito", 0).getBoolean("isLogined", true));
		// switchAccount opens the login page with logintype "switchaccount".
		sdk.switchAccount();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(VelritoLoginActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("switchaccount", page.getStringExtra("logintype"));
	}

	/**
	 * init and login open the login page; tapping Google finishes it and leads to the Google login
	 * screen, which is returned.
	 */
	private VelritoGoogleLoginActivity googleScreen() throws Exception {
		sdk.init();
		sdk.login();
		VelritoLoginActivity page = open(VelritoLoginActivity.class);
		page.findViewById(id("velrito_login_google", "id")).performClick();
		assertTrue(page.isFinishing());
		return open(VelritoGoogleLoginActivity.class);
	}

	private void googleLogin(String identity) throws Exception {
		googleScreen().getIdentity(identity);
		await(() -> sent(LOGIN).size() == 1);
	}

	/** Unity got the partner account's login (user, session, guest state, ck, the new user's server) after the platform's chain. */
	private void assertLoginSent(String regfrom, String partnerId) throws Exception {
		await(() -> sent(LOGIN).size() == 1);
		JSONObject r = sent(LOGIN).get(0), s = r.optJSONObject("server");
		Map<String, String> account = server.platform().account(r.optString("userid"));
		// ck must equal the MD5 of "userid:sessionid:key", with the key taken from the server's
		// account; state "1" marks a guest.
		assertEquals(Arrays.asList(regfrom, partnerId, account.get("sessionid"), "1", MD5.getMD5(r.optString("userid") + ":" + account.get("sessionid") + ":" + account.get("key"))),
				Arrays.asList(account.get("regfrom"), account.get("partnerid"), r.optString("sessionid"), r.optString("state"), r.optString("ck")));
		assertEquals(Arrays.asList("2", "1.0.1", "0cc175b9c0f1b6a831c399e269772661"), Arrays.asList(s.optString("serverid"), s.optString("vers"), s.optString("md5")));
		// Exactly these four requests, in this order, make up a partner login since the last
		// newProcess.
		assertEquals(Arrays.asList("anPartnerLogin", "backgroundCount", "checkSession", "newUserServer"), methods());
	}

	/**
	 * Toasts are reset after the expected one appears, so the next check cannot match a stale
	 * toast.
	 */
	private void loginFails(Runnable login, String toast) throws Exception {
		login.run();
		await(() -> string(toast).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The login fails with the platform out of reach. */
	private void offline(Runnable login) throws Exception {
		// Pointing the proxy at port 1 makes the platform unreachable; the finally block puts the
		// old port back even if the check fails.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			loginFails(login, "velrito_network_fail");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/**
	 * Grants both permissions before init, unlike the first-run test, which grants them through
	 * the tips dialog.
	 */
	private VelritoAdAndVersionActivity grantedInit() {
		shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
		sdk.init();
		return open(VelritoAdAndVersionActivity.class);
	}

	/**
	 * The failure message lists every SdkManager log line, so a wrong or missing code is visible.
	 */
	private void assertVersionResult(int code) {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkManager")) {
			logs.add(item.msg);
		}
		assertTrue(logs.toString(), logs.contains("Result code = " + code));
	}

	/**
	 * Takes started intents off the queue until one matches; skipped ones and the match are used
	 * up, so a later call sees only later starts.
	 */
	private boolean started(Class<?> type) {
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The JSON of each message Unity got for that method, in order. */
	static List<JSONObject> sent(String method) {
		// Each message line is "UnitySendMessage VelriToSDKGameObject <method> " followed by JSON;
		// a line that fails to parse fails the test as an AssertionError.
		List<JSONObject> sent = new ArrayList<JSONObject>();
		String head = "UnitySendMessage VelriToSDKGameObject " + method + " ";
		try {
			for (String line : UnityPlayer.messages) {
				if (line.startsWith(head)) {
					sent.add(new JSONObject(line.substring(head.length())));
				}
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return sent;
	}

	private List<String> methods() {
		List<String> methods = new ArrayList<String>();
		// Only requests logged since the last newProcess, as recorded in seen.
		for (Map<String, String> request : server.platform().requests().subList(seen, server.platform().requests().size())) {
			methods.add(request.get("method"));
		}
		return methods;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> map(String setting) {
		return (Map<String, Object>) settings.get(setting);
	}

	/**
	 * getIdentifier returns 0 when no resource has that name and type.
	 */
	private int id(String name, String type) {
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	private String string(String name) {
		return ResLoader.getString(app, name);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each round idles the main looper so that posted work runs, then sleeps 10 ms; after 15
	 * seconds the test fails with "timed out".
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
	}

	private static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Sets a static field, so the owner passed to Field.set is null.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
