package com.ixvezo.dzfs;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;

/** TEMP PLACEHOLDER (compile only); the game branch brings the real one. */
public class CustomPlayerActivity extends UnityPlayerActivity {
	public static Activity getActivity() {
		return null;
	}
}
