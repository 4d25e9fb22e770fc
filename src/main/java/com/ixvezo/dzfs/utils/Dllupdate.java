/*
 * Manages a cache of library files under the app's internal files directory and decides at startup
 * whether to wipe it. Init must run first: it sets the shared static dllLoadPath that
 * SavePackageToLocal, GetDLLLoadPath and Clean read. It then compares the version JSON bundled in
 * assets with the one at the path stored in resPath.txt. The other methods record that path, copy
 * new files in after clearing the cache, and relaunch the app.
 */
package com.ixvezo.dzfs.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Dllupdate {
	/**
	 * Null until Init runs; when set, it always ends with a slash.
	 */
	private static String dllLoadPath;
	public static void Init(){
		Activity activity = CustomPlayerActivity.getActivity();

		Dllupdate.dllLoadPath = activity.getFilesDir().getPath() + "/dll/";
		// Must follow the assignment above, since both calls read dllLoadPath.
		SavePackageToLocal();
		CheckVersion(activity);//APK 与本地 assets 中的内置资源比较判断是否需要删除缓存资源
	}

	public static String GetDLLLoadPath(){
		return Dllupdate.dllLoadPath;
	}
	
	private static void SavePackageToLocal() {
		// The cache path is written with no newline to this fixed external-storage file, replacing
		// earlier content; failures are only printed.
		String filename = "/sdcard/tmp.ini";
		FileWriter writer = null;
		try {
			writer = new FileWriter(filename);
			String pathstring = GetDLLLoadPath();
			writer.write(pathstring);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 获得存放当前资源文件地址的文件路径
	private static String GetResFilePath(){
		Activity activity = CustomPlayerActivity.getActivity();
		String res = activity.getFilesDir().getPath() + "/resPath.txt";
		return res;
	}

	// 将当前资源文件地址保存在本地固定路径
	public static void SaveResFilePathToLocal(String filePath) {
		Log.d("Dllupdate", "SaveResFilePathToLocal = " + filePath);
		String filename = GetResFilePath();
		FileWriter writer = null;
		try {
			writer = new FileWriter(filename);
			writer.write(filePath);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 从本地固定路径获取当前资源文件
	public static String GetResFileContent() {
		// Returns only the first line of resPath.txt, or an empty string when the file is missing,
		// empty or unreadable, so callers never get null.
		String filePath = GetResFilePath();
		String content = "";
		File file = new File(filePath);
		if(!file.exists()){
			return content;
		}

		FileReader fReader;
		try {
			fReader = new FileReader(file);
			BufferedReader br = new BufferedReader(fReader);
			content = br.readLine();
			br.close();
			if (content == null) {
				content = "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			content = "";
		}

		return content;
	}
	
	 public static void CopyDLLFromSdcard(String srcPath) { 
		 Log.d("Dllupdate", "copy srcPath = " + srcPath);
		 // Clearing runs before the copy, and it removes only dllLoadPath, not the whole files
		 // directory the copy writes into.
		 Clean();//清除已有的缓存
		 //拷贝新的资源文件到本地
		 FileOperate.copyGeneralFile(srcPath, CustomPlayerActivity.getActivity().getFilesDir().getPath());
	 }
	 
	 //重启游戏
	 public static void RestartGame() {
		final Activity activity = CustomPlayerActivity.getActivity();
		// The launch intent is started and the process killed on a separate thread while finish()
		// runs on the caller, so the app comes back as a fresh process.
		Thread restartThread = new Thread() {
					@Override
					public void run() {
					     Intent i = activity.getBaseContext().getPackageManager()
					         .getLaunchIntentForPackage( activity.getBaseContext().getPackageName() );
			             i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			             activity.startActivity(i);
			             android.os.Process.killProcess(android.os.Process.myPid());
					}
		};
		restartThread.start();
		activity.finish();
	 }
	 
	 private static void CheckVersion(Activity activity) {
		 /*
			如果从 assets 获取的内置APK的主版本号 大于 本地记录的 versionInfo.json 主版本号则：
				删除本地缓存的 dll 资源
			如果本地记录的 versionInfo.json 为空则：
				删除本地缓存的 dll 资源
		*/
		JSONObject localJson = getLocalVersionData(activity);
		JSONObject apkJson = getApkVersionData(activity);

		// No local record clears the cache, and a missing or unreadable bundled file keeps it.
		// Otherwise only a larger bundled main number clears it: bundled 3 against local 2 clears,
		// 2 against 2 keeps. The time fields are only logged.
		if (localJson == null) {
			Log.d("Dllupdate", "localJson is not exist!");
			Dllupdate.Clean();
		} else if (apkJson == null){
			Log.d("Dllupdate", "apkJson is not exist!");
		} else {
			try {
				int apkmainversion = apkJson.getInt("main");
				int localmainversion = localJson.getInt("main");

				String apkTime = apkJson.getString("time");
				String localApkTime = localJson.getString("time");

				Log.d("Dllupdate", "apkmainversion = " + apkmainversion + " localmainversion = " + localmainversion);
				Log.d("Dllupdate", "apkTime = " + apkTime + " localApkTime = " + localApkTime);

				Log.d("Dllupdate", "此包为港澳台小包，只有大版本更新才清除本地缓存资源");
				if (apkmainversion > localmainversion) {
					Dllupdate.Clean();
				}
			} catch (JSONException e) {
				// A missing or non-integer main key, or a missing time key, lands here and leaves
				// the cache untouched.
				e.printStackTrace();
			}
		}
	}

	public static void Clean() {
		//只删除dll，不删播放资源
		Log.d("Dllupdate", "del " + dllLoadPath);
		FileOperate.deleteGeneralFile(dllLoadPath);
	}
	
	private static JSONObject getLocalVersionData(Activity activity) {
		JSONObject jb = null;
		try {
			//解析 resPath.txt 中记录的路径所指向的本地版本文件
			String localVersionpath = GetResFileContent();
			Log.d("Dllupdate", "localVersionpath = " + localVersionpath);
			// The local version record is whatever file SaveResFilePathToLocal last stored; null
			// is returned when that file does not exist.
			File file = new File(localVersionpath);
			if(!file.exists()){
				Log.d("Dllupdate", "版本纪录文件不存在");
				return jb;
			}
			
			InputStream in = new FileInputStream(localVersionpath);
			InputStreamReader isr = new InputStreamReader(in);
			jb = getDataWithStream(isr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return jb;
	}

	private static JSONObject getApkVersionData(Activity activity) {
		InputStreamReader isr = null;
		try {
			// On failure isr stays null, so getDataWithStream returns null and CheckVersion treats
			// the bundled version as missing.
			isr = new InputStreamReader(activity.getAssets().open("versionInfo.json"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return getDataWithStream(isr);
	}

	private static JSONObject getDataWithStream(InputStreamReader isr) {
		JSONObject jb = null;
		if (isr == null) {
			return jb;
		}
		
		try {
			BufferedReader br = new BufferedReader(isr);

			// Lines are joined without separators before parsing; any read or parse error yields
			// null instead of an exception.
			StringBuilder sb = new StringBuilder();
			String line;
			while (true) {
				line = br.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
			}
			br.close();
			isr.close(); 
			jb = new JSONObject(sb.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb;
	}
}
