package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player: the running game activity and the messages sent to the
 * game's scripts, printed one a line and kept for tests.
 */
public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String obj, String method, String msg) {
		String line = "UnitySendMessage " + obj + " " + method + " " + msg;
		System.out.println(line);
		messages.add(line);
	}
}
