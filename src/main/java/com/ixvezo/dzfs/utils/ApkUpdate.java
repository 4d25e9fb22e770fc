/*
 * Opens the system package installer for an APK file on the player activity's UI thread. If the
 * file is absent, it logs and does nothing.
 */
package com.ixvezo.dzfs.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.io.File;

public class ApkUpdate {
	public static void InstallAPK(final String apkPath, String resPath) {
		final Activity activity = CustomPlayerActivity.getActivity();
		activity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
				File file = new File(apkPath);
				if(!file.exists()){
					Log.e("ApkUpdate", "InstallApplication fail! " + apkPath + "is not exists!");
					return;
				}
				// setDataAndType below replaces this data URI, so the installer receives the file
				// URI with the package-archive MIME type.
				Uri uri = Uri.parse(activity.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
				activity.startActivity(intent); 
			}
		});
	}
}
