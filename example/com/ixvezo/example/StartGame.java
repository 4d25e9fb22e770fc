package com.ixvezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.ixvezo.AlarmSetter;
import com.ixvezo.dzfs.CustomPlayerActivity;
import com.ixvezo.dzfs.log.LogMgr;
import com.ixvezo.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoGoogleLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Starts the game as a host would and makes a few of the calls Unity makes, printing what comes
 * back (the Unity stand-in prints each UnitySendMessage line), then plays the player's part of a
 * first login. An example, not a test: mvn -B test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.shared(); // the log server; the proxy setting brings any http address to it
		Activity game = Robolectric.setupActivity(CustomPlayerActivity.class);

		LogMgr.initLogServerAddress("http://log.example:7778/");
		LogMgr.initClientInfo("{\"channelId\":\"1\",\"subChannelId\":\"2\",\"clientPlatForm\":\"1\",\"clientVersion\":\"1.0.0\",\"accountId\":\"10001\"}");
		LogMgr.initClientInfo("1.0.0_1", "dzfs");
		LogMgr.initLogSavePath(game.getFilesDir().getPath() + "/log");
		LogMgr.sendLog("1", "{\"optype\":\"exception_weak\",\"exception_reason\":\"timeout\"}");
		// The stub server receives the log some time after sendLog returns, so this polls every 10
		// ms for up to 5 s. If nothing arrives, an empty list is printed and the run goes on.
		for (long end = System.currentTimeMillis() + 5000; server.logEntries().isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		System.out.println("log server received: " + server.logEntries());

		AlarmSetter.ShowNotification(1, 20, 0, 0, "DZFS", "Your daily reward is ready", true);
		// Robolectric records alarms instead of firing them, so this lists what ShowNotification
		// scheduled.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			System.out.println("alarm set for " + new Date(alarm.triggerAtTime) + ", repeating every " + alarm.interval + " ms");
		}

		// What Unity does next: the SDK's start (permission tips, then the version check), then the login.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c1e7a3d4086"); // a device has one
		SdkManager sdk = SdkManager.getSingleton();
		sdk.init();
		VelritoAdAndVersionActivity logo = open(VelritoAdAndVersionActivity.class);
		// The tips must be closed first, because the permission request read on the next line is
		// made only after this click.
		ShadowDialog.getLatestDialog().findViewById(id(game, "velrito_permission_next")).performClick(); // the first-time tips
		String[] asked = shadowOf(logo).getLastRequestedPermission().requestedPermissions;
		// Granting in the shadow application makes later permission checks agree with the result
		// handed to the screen.
		shadowOf(game.getApplication()).grantPermissions(asked); // the player allows them
		// 2003 stands as the screen's request code. An all-zero int array means PERMISSION_GRANTED
		// for every permission, since PERMISSION_GRANTED is 0.
		logo.onRequestPermissionsResult(2003, asked, new int[asked.length]);
		// The screen finishes only after the version check's reply, which is delivered on the main
		// looper that until() runs.
		until(logo::isFinishing);
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("SdkManager")) {
			System.out.println("SdkManager: " + line.msg); // Init, then the version check's result code
		}

		sdk.login();
		VelritoLoginActivity page = open(VelritoLoginActivity.class);
		System.out.println("login page opened: " + page.getClass().getSimpleName());

		// The player taps Google and signs in; the page's script then hands the Google id to the
		// "javatojs" bridge on a thread of its own, and the platform's login chain runs.
		page.findViewById(id(game, "velrito_login_google")).performClick();
		// The Google tap started this screen, and open() builds it from that start.
		WebView web = (WebView) open(VelritoGoogleLoginActivity.class).findViewById(id(game, "velrito_google_login_webview"));
		VelritoGoogleLoginActivity bridge = (VelritoGoogleLoginActivity) shadowOf(web).getJavascriptInterface("javatojs");
		// The bridge call runs off the main thread, as a page script's call would. join waits for
		// it before the looper is run.
		Thread script = new Thread(() -> bridge.getIdentity("google-player-1"));
		script.start();
		script.join();
		// Stops after 15 s even if the callback never shows up. Nothing here fails the run.
		until(() -> UnityPlayer.messages.toString().contains("VelritoSdkLoginCallBack"));
	}

	/** Builds the next screen of that class the game has started. */
	private static <T extends Activity> T open(Class<T> screen) {
		// getNextStartedActivity takes the oldest pending start. Each open() must therefore ask
		// for the screens in the order the game started them.
		return Robolectric.buildActivity(screen, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	private static int id(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, and findViewById(0) then gives null.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/** Runs the main looper (where replies arrive) until done. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// The wait is capped at 15 s, and a timeout returns quietly. Nothing here asserts that the
		// condition held.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
