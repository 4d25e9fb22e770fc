package com.unity3d.player;

import android.app.Activity;

/** TEMP PLACEHOLDER (compile only); the game branch brings the Unity stand-in. */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
	}
}
