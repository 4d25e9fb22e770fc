/*
 * Robolectric test of AlarmSetter's scheduling and notification path. It schedules a repeating
 * alarm for two hours ago and a one-shot alarm for now, and checks each trigger time to the second
 * and each repeat interval. It then fires the one-shot alarm's PendingIntent and checks the posted
 * notification's title, text and target activity. Last, it clears the repeating alarm and checks
 * that the one-shot alarm is left. Alarms are matched to their ids through the PendingIntent
 * request code.
 */
package com.ixvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetterTest {

	@Test
	public void alarmsPostTheNotificationAndClearCancels() throws Exception {
		Activity activity = Robolectric.setupActivity(CustomPlayerActivity.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		Calendar now = Calendar.getInstance();
		Calendar daily = (Calendar) now.clone();
		daily.add(Calendar.HOUR_OF_DAY, -2); // passed today: first fire tomorrow, then every day
		// The 30 and 59 become the seconds of the expected trigger times below.
		AlarmSetter.ShowNotification(1, daily.get(Calendar.HOUR_OF_DAY), daily.get(Calendar.MINUTE), 30, "Daily", "every day", true);
		AlarmSetter.ShowNotification(2, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 59, "Once", "just once", false);

		daily.set(Calendar.SECOND, 30);
		daily.set(Calendar.MILLISECOND, 0);
		// Worked example: at 14:20:05 the daily alarm is expected at 12:20:30 on the next day, the
		// one-shot at 14:20:59 today.
		daily.add(Calendar.DAY_OF_YEAR, 1);
		now.set(Calendar.SECOND, 59);
		now.set(Calendar.MILLISECOND, 0);
		ScheduledAlarm dailyAlarm = alarm(alarms, 1), once = alarm(alarms, 2);
		assertEquals(daily.getTimeInMillis(), dailyAlarm.triggerAtTime);
		assertEquals(AlarmSetter.OneDayMilSec, dailyAlarm.interval);
		assertEquals(now.getTimeInMillis(), once.triggerAtTime);
		assertEquals(0, once.interval);

		once.operation.send();
		// Runs the work queued on the main looper by the alarm's PendingIntent before the
		// notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertEquals("Once", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("just once", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(CustomPlayerActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		AlarmSetter.ClearNotification(1);
		assertNull(alarm(alarms, 1));
		// The one-shot alarm must be the same scheduled entry, so clearing id 1 touched nothing
		// else.
		assertEquals(once, alarm(alarms, 2));
	}

	private static ScheduledAlarm alarm(ShadowAlarmManager alarms, int id) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == id) {
				return alarm;
			}
		}
		return null;
	}
}
