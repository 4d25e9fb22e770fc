package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores whether the permission tips have been shown, in its own preferences file.
 */
public class VelritoPermissionSharedPreferences {

	private String FILE_NAME = "velrito_permission_sp";
	private String SHOW_PERMISSION_TIPS = "showPermissonTips";

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;

	public VelritoPermissionSharedPreferences(Context c) {
		// Permissions for what this
		// preference file can be read or written. 1 for world reading
		mSharedPreferences = c.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	public boolean isShowPermissonTips() {
		// Defaults to false when nothing has been stored yet.
		return mSharedPreferences.getBoolean(SHOW_PERMISSION_TIPS, false);
	}

	public void setShowPermissonTips(boolean showPermissonTips) {
		editor.putBoolean(SHOW_PERMISSION_TIPS, showPermissonTips);
		// Writes synchronously on the calling thread.
		editor.commit();
	}

}
