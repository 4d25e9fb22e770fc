package com.unity3d.player;

import android.app.Activity;

/** TEMP PLACEHOLDER (compile only); the game branch brings the Unity stand-in. */
public class UnityPlayerActivity extends Activity {
}
