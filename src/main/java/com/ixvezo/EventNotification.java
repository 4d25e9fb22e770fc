/*
 * Receives the alarm broadcasts and posts a status-bar notification. onReceive hands the intent to
 * createNotificationByCode, which reads the extras set by AlarmSetter, loads the activity class by
 * name and builds a notification with the app icon that reopens that activity when tapped. If the
 * class or the application info cannot be loaded, it logs and returns without posting anything.
 * msgid serves as both the PendingIntent request code and the notification id.
 */
package com.ixvezo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class EventNotification extends BroadcastReceiver
{
    public static final String Notification_appActivityClassName = "appActivity";
    public static final String Notification_msgid = "msgid";
    public static final String Notification_title = "title";
    public static final String Notification_content = "content";
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Log.d("Franky", "onReceive");
        createNotificationByCode(context, intent);
    }

    public void createNotificationByCode(Context context, Intent intent)
    {
    	Log.d("Franky", "createNotificationByCode");

    	Bundle extras = intent.getExtras();
    	// An intent without extras leaves extras null and throws; the class name is set by
    	// AlarmSetter.startTimeNotify.
    	String unityActivityClassName = (String)extras.get(Notification_appActivityClassName);
    	Log.d("Franky", "unityActivityClassName="+unityActivityClassName);
		Class unityActivity;
		try 
		{
			// The class is loaded by name from the extras, so the receiver needs no compile-time
			// reference to the Unity activity.
			unityActivity = context.getClassLoader().loadClass(unityActivityClassName);
		} 
		catch (Exception e) 
		{
			Log.d("Franky", "get unityActivity failed", e);
			return ;
		}

        String ns = Context.NOTIFICATION_SERVICE;
        PackageManager pm = context.getPackageManager();

        // 取得notification的缺省配置信息
        ApplicationInfo applicationInfo;
        try 
        {
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} 
        catch (Exception e) 
        {
        	Log.d("Franky", "getApplicationInfo failed", e);
        	return ;
		}

		// getInt gives 0 when the extra is missing.
		int msgid = extras.getInt(Notification_msgid);
		String title = (String)extras.get(Notification_title);
		String content = (String)extras.get(Notification_content);
		Log.d("Franky", "createNotificationByCode, msgid="+msgid+", title="+title+", content="+content);
		
        // The ticker comes from an "appname" extra that ShowNotification does not set, so on that
        // path it is null; the when-time is 0.
        Notification notification = new Notification(applicationInfo.icon, (String)extras.get("appname"), 0);
        
		/*
		~Intent.FLAG_ACTIVITY_CLEAR_TOP:如果activity已经存在，那么会将之前的activity之前的activity干掉
		 Intent.FLAG_ACTIVITY_SINGLE_TOP******那么它将执行到onNewIntent方法中
		FLAG_ACTIVITY_SINGLE_TOP	:
		如果栈顶存在此Activity，则不会在创建此Activity，而是调用原来的Activity的onNewIntent方法
		*/
        Intent notificationIntent = new Intent(context, unityActivity);
        
        // If the activity is already in the task, activities above it are closed and the running
        // instance gets onNewIntent instead of a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Using msgid as the request code gives each notification its own tap intent.
		PendingIntent appIntent = PendingIntent.getActivity(context, msgid, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, content, appIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.ledARGB = Color.RED;
        
        NotificationManager nm = (NotificationManager)context.getSystemService(ns);
        // Posting with an id that is already shown replaces that notification.
        nm.notify(msgid, notification);
    }

}
