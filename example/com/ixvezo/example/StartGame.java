package com.ixvezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.ixvezo.AlarmSetter;
import com.ixvezo.dzfs.CustomPlayerActivity;
import com.ixvezo.dzfs.log.LogMgr;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubserver.StubServer;

/**
 * Starts the game as a host would and makes a few of the calls Unity makes, printing what comes
 * back. An example, not a test: mvn -B test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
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
		for (long end = System.currentTimeMillis() + 5000; server.logEntries().isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		System.out.println("log server received: " + server.logEntries());

		AlarmSetter.ShowNotification(1, 20, 0, 0, "DZFS", "Your daily reward is ready", true);
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			System.out.println("alarm set for " + new Date(alarm.triggerAtTime) + ", repeating every " + alarm.interval + " ms");
		}
	}
}
