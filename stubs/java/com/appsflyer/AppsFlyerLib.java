package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (an ad service, not rebuilt): it keeps what it is
 * told, so a run or a test can see it, and sends nothing.
 */
public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public String imei;
	public String androidId;
	public String devKey;
	public String currencyCode;
	public boolean debugLog;
	public final List<String> events = new ArrayList<String>();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setImeiData(String imei) {
		this.imei = imei;
	}

	public void setAndroidIdData(String androidId) {
		this.androidId = androidId;
	}

	/**
	 * Ignores the application, unlike AppsFlyer, which starts tracking app sessions here.
	 */
	public void startTracking(Application application, String devKey) {
		this.devKey = devKey;
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		events.add(eventName + " " + eventValues);
	}
}
