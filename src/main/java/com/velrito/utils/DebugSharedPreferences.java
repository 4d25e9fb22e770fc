/*
 * Persists the SDK debug switch as one boolean in a private preferences file. Debug toggles it and
 * reads it, and it counts as false until written.
 */
package com.velrito.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通过 输入 debug 用户名密码 开启 调试
 */
public class DebugSharedPreferences {

	private String FILE_NAME = "velrito_debug_sp";

	private String SDK_DEBUG = "sdk_debug";

	private SharedPreferences mSharedPreferences;

	private SharedPreferences.Editor editor;

	public DebugSharedPreferences(Context c) {
		mSharedPreferences = c.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	public void setSDKDebug(boolean is) {
		editor.putBoolean(SDK_DEBUG, is);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public boolean isSDKDebug() {
		return mSharedPreferences.getBoolean(SDK_DEBUG, false);
	}

}
