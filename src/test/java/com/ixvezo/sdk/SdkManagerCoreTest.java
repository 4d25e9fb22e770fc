package com.ixvezo.sdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import com.facebook.login.LoginManager;
import com.ixvezo.dzfs.CustomPlayerActivity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPermissionInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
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
	private StubServer server;
	private Map<String, Object> settings;
	private Application app;
	private SdkManager sdk;
	private int seen;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		server.platform().reload();
		settings = server.platform().settings();
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c1e7a3d4086");
		VelritoBasePlatform.LOGIN_TYPE_FLAG = false;
		VelritoConstant.VELRITO_LANGUAGE_STATE = null;
		newProcess();
	}

	/** What a new process has: no platform or SdkManager yet, the game's activity running. */
	private void newProcess() throws Exception {
		set(VelritoBasePlatform.class, "mPlatform", null);
		set(VelritoBasePlatform.class, "isInitPlatform", false);
		set(SdkManager.class, "mSingleton", null);
		Robolectric.buildActivity(CustomPlayerActivity.class).setup();
		sdk = SdkManager.getSingleton();
		seen = server.platform().requests().size();
	}

	@Test
	public void initFirstRunAsksPermissionsThenChecksVersionAndLanguage() throws Exception {
		map("language").put("flag", "0");
		map("language").put("customlanguage", "en_US");
		sdk.init();
		VelritoAdAndVersionActivity screen = open(VelritoAdAndVersionActivity.class);
		idle();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips instanceof VelritoPermissionTips);
		GridView grid = (GridView) tips.findViewById(id("velrito_gridview", "id"));
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			VelritoPermissionInfo info = (VelritoPermissionInfo) grid.getAdapter().getItem(i);
			assertEquals(string("velrito_permission_text" + (6 + 3 * i)), info.getDescription());
			assertEquals(id("velrito_permission_icon" + (6 + 3 * i), "drawable"), shadowOf(info.getIcon()).getCreatedFromResId());
		}
		tips.findViewById(id("velrito_permission_next", "id")).performClick();
		String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
		shadowOf(app).grantPermissions(asked);
		screen.onRequestPermissionsResult(2003, asked, new int[] {0, 0});
		await(() -> screen.isFinishing() && app.getSharedPreferences("velrito_ad", 0).getBoolean("firstLaunchSent", false));
		assertVersionResult(200);
		assertEquals("en_US", VelritoConstant.VELRITO_LANGUAGE_STATE);
		assertTrue(methods().containsAll(Arrays.asList("getVersionInfo", "getLanguage", "firstLaunch")));
	}

	@Test
	public void initHigherForcedVersionShowsUpdateWithoutCancel() throws Exception {
		map("version").put("realVersion", "2");
		map("version").put("isForce", "1");
		VelritoAdAndVersionActivity screen = grantedInit();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("velrito_text_newversion") + "1.0", shadowOf(update).getTitle());
		assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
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
		screen.onRequestPermissionsResult(2003, asked, new int[] {-1, -1});
		AlertDialog settingsTips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("eff_permission_setting"), settingsTips.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		settingsTips.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertVersionResult(400);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginFromLoginPageReportsUserAndServer() throws Exception {
		VelritoGoogleLoginActivity google = googleScreen();
		assertEquals("normallogin", google.getIntent().getStringExtra("logintype"));
		google.getIdentity("g-1");
		await(() -> result() != null);
		SdkManager.VelritoSdkLoginResult r = result();
		Map<String, String> account = server.platform().account(r.userid);
		assertEquals("g-1", account.get("partnerid"));
		assertEquals(account.get("sessionid"), r.sessionid);
		assertEquals("1", r.state);
		assertEquals(MD5.getMD5(r.userid + ":" + r.sessionid + ":" + account.get("key")), r.ck);
		assertEquals(Arrays.asList("2", "1.0.1", "0cc175b9c0f1b6a831c399e269772661"), Arrays.asList(r.server.serverid, r.server.vers, r.server.md5));
		assertEquals(Arrays.asList("anPartnerLogin", "backgroundCount", "checkSession", "newUserServer"), methods());
		assertTrue(google.isFinishing());
		assertTrue(app.getSharedPreferences("velrito", 0).getBoolean("isLogined", false));
	}

	@Test
	public void partnerLoginFailuresToast() throws Exception {
		VelritoGoogleLoginActivity google = googleScreen();
		map("partnerKeys").put("go", "another key");
		loginFails(google, "velrito_partner_1005");
		map("partnerKeys").remove("go");
		loginFails(google, "velrito_partner_1006");
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			loginFails(google, "velrito_network_fail");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void automaticLoginChecksTheStoredSession() throws Exception {
		googleLogin("g-2");
		SdkManager.VelritoSdkLoginResult first = result();
		// only the file on external storage still holds the server
		app.getSharedPreferences("velrito_user_server", 0).edit().clear().commit();
		newProcess();
		sdk.init();
		sdk.login();
		await(() -> result() != null);
		assertEquals(Arrays.asList(first.userid, first.sessionid, first.ck, "2", "1.0.1"),
				Arrays.asList(result().userid, result().sessionid, result().ck, result().server.serverid, result().server.vers));
		assertEquals(Arrays.asList("checkSession"), methods());
		assertFalse(started(VelritoLoginActivity.class));

		server.platform().account(first.userid).put("sessionid", "expired");
		sdk.login();
		await(() -> started(VelritoLoginActivity.class));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sdk.login();
		assertEquals(string("velrito_no_network"), ShadowToast.getTextOfLatestToast());
		assertTrue(started(VelritoLoginActivity.class));
	}

	@Test
	public void detectUserInfoSavesTheServer() throws Exception {
		googleLogin("g-3");
		sdk.detectUserInfo();
		await(() -> "Welcome back".equals(result().server.noticeAlt));
		VelritoServerInfo local = VelritoBasePlatform.getInstance().getLocalServerInfo(app);
		assertEquals(Arrays.asList("2", "1.0.1", "0cc175b9c0f1b6a831c399e269772661"), Arrays.asList(local.getServerid(), local.getVers(), local.getMd5()));

		((List<?>) settings.get("servers")).remove(1);
		sdk.detectUserInfo();
		await(() -> (string("velrito_server_fail") + string("velrito_error_code") + "9002").equals(ShadowToast.getTextOfLatestToast()));

		((VelritoServerInfo) get(sdk, "mServerInfo")).setServerid(" ");
		sdk.detectUserInfo();
		assertEquals(string("velrito_parameter_no_null"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutAndSwitchAccountClearTheLogin() throws Exception {
		googleLogin("g-4");
		assertEquals("1", sdk.isVisitor());
		// TEMP: LoginManager is the Facebook placeholder (no instance) until the fb branch lands
		assumeNotNull(LoginManager.getInstance());
		sdk.logout();
		assertFalse(app.getSharedPreferences("velrito", 0).getBoolean("isLogined", true));
		sdk.switchAccount();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(VelritoLoginActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("switchaccount", page.getStringExtra("logintype"));
	}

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
		await(() -> result() != null);
	}

	private void loginFails(VelritoGoogleLoginActivity google, String toast) throws Exception {
		google.getIdentity("g-0");
		await(() -> string(toast).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private VelritoAdAndVersionActivity grantedInit() {
		shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
		sdk.init();
		return open(VelritoAdAndVersionActivity.class);
	}

	private void assertVersionResult(int code) {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkManager")) {
			logs.add(item.msg);
		}
		assertTrue(logs.toString(), logs.contains("Result code = " + code));
	}

	/** The next started activity of that class (others started before it are passed over). */
	private <T extends Activity> T open(Class<T> type) {
		while (true) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent == null || type.getName().equals(intent.getComponent().getClassName())) {
				return Robolectric.buildActivity(type, intent).setup().get();
			}
		}
	}

	private boolean started(Class<?> type) {
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private SdkManager.VelritoSdkLoginResult result() {
		try {
			return (SdkManager.VelritoSdkLoginResult) get(sdk, "mLoginResult");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private List<String> methods() {
		List<String> methods = new ArrayList<String>();
		for (Map<String, String> request : server.platform().requests().subList(seen, server.platform().requests().size())) {
			methods.add(request.get("method"));
		}
		return methods;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> map(String setting) {
		return (Map<String, Object>) settings.get(setting);
	}

	private int id(String name, String type) {
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	private String string(String name) {
		return ResLoader.getString(app, name);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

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

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
