/*
 * Stores a user's server as one JSON text of the form userId plus a serverInfo object, either in a
 * private preference file keyed by user id or in velrito/<loginId>.json under external storage.
 * Both stores share toJson and fromJson, so an entry written by either reads back the same way,
 * and toServerInfo also parses server objects sent by the platform. The readers return null when
 * nothing is stored or the text doesn't parse, rather than throwing.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's last server, kept as JSON twice: in the preferences and in a file per user on
 * external storage, so it outlives a reinstall.
 */
public class VelritoUserServiceHelp {

	private final String USER_SERVER = "velrito_user_server";

	public void saveUserServer(Context context, VelritoUserService userService) {
		SharedPreferences share = context.getSharedPreferences(USER_SERVER, Context.MODE_PRIVATE);
		// commit writes synchronously; a second save for the same user id replaces the first.
		share.edit().putString(userService.getUserId(), toJson(userService)).commit();
	}

	public VelritoUserService getUserServer(Context context, String loginId) {
		SharedPreferences share = context.getSharedPreferences(USER_SERVER, Context.MODE_PRIVATE);
		// A login id never saved gives null from getString, which fromJson returns as null.
		return fromJson(share.getString(loginId, null));
	}

	public void saveUserServer(VelritoUserService userService) throws IOException {
		File file = getFile(userService.getUserId());
		// Creates the velrito folder on first save; FileOutputStream fails if the folder is
		// missing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(toJson(userService).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public VelritoUserService getUserServerByFile(String loginId) {
		File file = getFile(loginId);
		if (!file.exists()) {
			return null;
		}
		try {
			// Sizes the buffer to the file's length and decodes it as UTF-8, matching how
			// saveUserServer wrote it.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				in.read(data);
			} finally {
				in.close();
			}
			return fromJson(new String(data, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean fileIsExist(String loginId) {
		return getFile(loginId).exists();
	}

	private File getFile(String loginId) {
		return new File(Environment.getExternalStorageDirectory(), "velrito/" + loginId + ".json");
	}

	/**
	 * A server as the platform sends it; noticeAlt and history are only in what this class wrote.
	 */
	public static VelritoServerInfo toServerInfo(JSONObject json) {
		VelritoServerInfo server = new VelritoServerInfo();
		server.setServerid(json.optString("serverid"));
		server.setName(json.optString("name"));
		server.setAddress(json.optString("address"));
		server.setPort(json.optString("port"));
		server.setGame(json.optString("game"));
		server.setType(json.optString("type"));
		server.setIswalled(json.optString("iswalled"));
		server.setVers(json.optString("vers"));
		server.setMd5(json.optString("md5"));
		server.setStatus(json.optString("status"));
		server.setInfo(json.optString("info"));
		server.setNoticeAlt(json.optString("noticeAlt"));
		// optString gives an empty string and optBoolean false for a missing key, so platform data
		// without these two fields still parses.
		server.setHistory(json.optBoolean("history"));
		return server;
	}

	private String toJson(VelritoUserService userService) {
		try {
			VelritoServerInfo server = userService.getServerInfo();
			JSONObject json = new JSONObject();
			json.put("serverid", server.getServerid());
			json.put("name", server.getName());
			json.put("address", server.getAddress());
			json.put("port", server.getPort());
			json.put("game", server.getGame());
			json.put("type", server.getType());
			json.put("iswalled", server.getIswalled());
			json.put("vers", server.getVers());
			json.put("md5", server.getMd5());
			json.put("status", server.getStatus());
			json.put("info", server.getInfo());
			json.put("noticeAlt", server.getNoticeAlt());
			json.put("history", server.isHistory());
			// Wraps the server object under serverInfo beside userId; fromJson reads exactly these
			// two keys back.
			return new JSONObject().put("userId", userService.getUserId()).put("serverInfo", json).toString();
		} catch (JSONException e) {
			// The checked JSONException is rethrown unchecked so callers need not handle it.
			throw new IllegalStateException(e);
		}
	}

	private VelritoUserService fromJson(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			VelritoUserService userService = new VelritoUserService();
			userService.setUserId(json.optString("userId"));
			userService.setServerInfo(toServerInfo(json.getJSONObject("serverInfo")));
			return userService;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
