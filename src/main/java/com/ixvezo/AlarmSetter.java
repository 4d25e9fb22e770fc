/*
 * Schedules local notifications for a Unity game through AlarmManager. ShowNotification and
 * ClearNotification wrap UnityPlayer.currentActivity in an AlarmSetter. startTimeNotify then
 * registers a broadcast PendingIntent, keyed by the notification id, for HH:MM:SS, either
 * repeating daily or once today. The broadcast extras carry the id, title, content and the
 * activity class name, which EventNotification reads to post the notification. Cancelling builds a
 * PendingIntent with the same action and request code, so AlarmManager matches and removes the
 * earlier alarm.
 */
package com.ixvezo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AlarmSetter 
{
	public static final String LogTagFranky = "Franky";
	/**
	 * 86,400,000 ms, which fits in an int; used as the daily repeat interval.
	 */
	public static final int OneDayMilSec = 1*24*60*60*1000;				/// 一天的毫秒数
	
	void startTimeNotify(Intent intent, int notifiId, int HH, int MM, int SS, boolean pIsDailyLoop)
	{
		Log.d(LogTagFranky, "startTimeNotify, notifiId="+notifiId);
		// EventNotification loads this class name to open the activity when the notification is
		// tapped.
		intent.putExtra(EventNotification.Notification_appActivityClassName, unityActivityClassName);

		Calendar cal = Calendar.getInstance();
		AlarmManager am = (AlarmManager)activity.getSystemService( Context.ALARM_SERVICE );
		
		// The request code notifiId keeps alarms apart; reusing an id updates the extras and
		// replaces that alarm instead of adding another.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, notifiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);	/// FLAG_UPDATE_CURRENT:将现有的Intent中的额外数据替换成新的
		
		cal.setTimeInMillis(System.currentTimeMillis());
		if(pIsDailyLoop)
		{
            // Example: at 15:00 with a 09:00 target, the first trigger moves to tomorrow; seconds
            // are not compared.
            if(cal.get(Calendar.HOUR_OF_DAY) > HH 
            		|| (cal.get(Calendar.HOUR_OF_DAY) == HH && cal.get(Calendar.MINUTE) > MM+1))/// 超过了开始设置的时间，则从第二天开始
            {
            	// Calendar is lenient by default, so adding a day on the last day of the year
            	// rolls into the next year.
            	cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR)+1);
            }
            
			cal.set(Calendar.HOUR_OF_DAY, HH);
			cal.set(Calendar.MINUTE, MM);
			cal.set(Calendar.SECOND, SS);
			cal.set(Calendar.MILLISECOND, 0);			
			
			am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), OneDayMilSec, alarmIntent);
		}
		else
		{
			// A one-shot alarm is set only when the target minute is still ahead or is the current
			// minute; at 14:30 a 14:29 target schedules nothing.
			if(cal.get(Calendar.HOUR_OF_DAY) < HH
					|| (cal.get(Calendar.HOUR_OF_DAY) == HH && cal.get(Calendar.MINUTE) <= MM)) /// 如果过了当前的时间，则不设置闹钟
			{
				cal.set(Calendar.HOUR_OF_DAY, HH);
				cal.set(Calendar.MINUTE, MM);
				cal.set(Calendar.SECOND, SS);
				cal.set(Calendar.MILLISECOND, 0);			
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);	
			}
		}
	}
	
	
	/// Unity3D
	public static void ShowNotification(int notificationId, int HH, int MM, int SS, String pTitle, String pContent, boolean pIsDailyLoop)
	{
		Log.d("Franky", "ShowNotification:"+pContent);
        // The constructor dereferences the activity, so a null currentActivity throws.
        AlarmSetter alarm = new AlarmSetter(UnityPlayer.currentActivity);		/// UnityPlayer :unity3d.player
        
        Intent intent = new Intent(NOTIFY_ACTION);
        intent.putExtra(EventNotification.Notification_msgid, notificationId);
        intent.putExtra(EventNotification.Notification_title, pTitle);
        intent.putExtra(EventNotification.Notification_content, pContent);
        alarm.startTimeNotify(intent, notificationId, HH, MM, SS, pIsDailyLoop);
	}
	
	private static final String NOTIFY_ACTION = "com.rw.fs.ntaction";
	public static final int HANDLER_START_NOTIFY = 5;
	public static void ClearNotification(int notificationId)
	{
        AlarmSetter alarm = new AlarmSetter(UnityPlayer.currentActivity);
        alarm.cancelTimeNotify(notificationId);
	}
	
	private void cancelTimeNotify(int notificationId)
    {
    	Log.d(LogTagFranky, "cancelTimeNotify:"+notificationId);
    	AlarmManager am   = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(NOTIFY_ACTION);
    	// PendingIntent matching ignores extras, so this bare intent with the same action and
    	// request code finds the alarm set in startTimeNotify.
    	PendingIntent sender   = PendingIntent.getBroadcast(activity, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    	am.cancel(sender);
    }
	
	String unityActivityClassName;
	Activity activity;
	public AlarmSetter(Activity activity)
	{
		Log.d(LogTagFranky, "new AlarmSetter:activity is null?"+(activity==null));
		this.activity = activity;
		// Stored so later broadcasts can reopen this exact activity class.
		unityActivityClassName = activity.getClass().getName();
		Log.d(LogTagFranky, "unityActivityClassName="+unityActivityClassName);
	}
	
}
