/*
 * Stores one boolean, whether permission tips should be shown, in a preference file of its own.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VelritoPermissionSharedPreferences {

	private String FILE_NAME = "velrito_permission_sp";
	private String SHOW_PERMISSION_TIPS = "showPermissonTips";

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;

	public VelritoPermissionSharedPreferences(Context c) {
		// The preference file is private to this app.
		mSharedPreferences = c.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// One editor is created here and reused for every write.
		editor = mSharedPreferences.edit();
	}

	public boolean isShowPermissionTips() {
		// Reads false until setShowPermissionTips has stored a value.
		return mSharedPreferences.getBoolean(SHOW_PERMISSION_TIPS, false);
	}

	public void setShowPermissionTips(boolean showPermissionTips) {
		editor.putBoolean(SHOW_PERMISSION_TIPS, showPermissionTips);
		// commit writes the value before this method returns.
		editor.commit();
	}

}
