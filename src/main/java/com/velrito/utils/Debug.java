package com.velrito.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the caller's location and optional label in static fields shared by every call; the
 * logging methods are synchronized so that each line shows its own call's location and label.
 */
public class Debug {

	private static final String TAG = "VELRITO_SDK";

	static String className;
	static String methodName;
	static int lineNumber;
	static String methodMsg = "";

	/**
	 * 用于调试 测试环境开启SDK调试状态</br>
	 * SDK 测试时 在界面输入 用户名密码 用于开启调试，再次输入，用于false调试</br>
	 * 用户名密码均为 debug
	 */
	public static void toggleDebug(Context context, String userName,
			String userPass) {
		String debug = "debug";
		// Both names are compared ignoring case, so "DEBUG"/"Debug" also toggle; a null userName
		// or userPass throws before any preference is read.
		if (userName.equalsIgnoreCase(debug)
				&& userPass.equalsIgnoreCase(debug)) {
			DebugSharedPreferences sp = new DebugSharedPreferences(context);
			if (sp.isSDKDebug()) {
				Toast.makeText(context, "debug is close", Toast.LENGTH_LONG)
						.show();
				sp.setSDKDebug(false);
			} else {
				Toast.makeText(context, "debug is open", Toast.LENGTH_LONG)
						.show();
				sp.setSDKDebug(true);
			}
		}
	}

	/**
	 * 打印调试log
	 */
	public static synchronized void debug(Context context, String tag, Object obj) {
		if (isDebug(context)) {
			// Cleared so a label left by an earlier debugs call is not printed in front of this
			// message.
			methodMsg = null;
			// Index 1 of a trace built here is the direct caller of this method, so a wrapper
			// around debug would be reported instead of its caller.
			getMethodNames(new Throwable().getStackTrace());
			Log.e(tag, createLog(obj));
		}
	}

	/**
	 * 打印调试log 用EFUNFUN_SDK 做 TAG
	 */
	public static synchronized void debug(Context context, Object obj) {
		if (isDebug(context)) {
			methodMsg = null;
			getMethodNames(new Throwable().getStackTrace());
			Log.e(TAG, createLog(obj));
		}
	}

	/**
	 * 参考{@link #debug(Context context, String tag, Object obj) }
	 * 
	 * <pre>
	 *  例如： String msg = "A";
	 *  int num = 1;
	 *  debugs(contect, "333333",new Object[]{"msg",msg},new Object[]{"num",num});
	 *  
	 * </pre>
	 * 
	 * @param point
	 *            :必须是两个的倍数 ,例如：new Object[]{"key1",value1},new Object[]{"key2",value2}
	 */
	public static synchronized void debugs(Context context, String msg, Object[]... point) {
		// Set before the debug check, so the label stays in place even when logging is off, until
		// another call clears it.
		methodMsg = msg;
		if (isDebug(context)) {
			getMethodNames(new Throwable().getStackTrace());
			for (Object[] o : point) {
				if (o == null) {
					Log.e(TAG, createLog("args is null"));
					continue;
				}
				// Each pair is read as {key, value}; items beyond the second are ignored.
				if (o.length >= 2) {
					if (o[1] == null) {
						Log.e(TAG, createLog(o[0] + " is null"));
					} else {
						Log.e(TAG, createLog(o[0] + ":" + o[1].toString()));
					}
				} else {
					// A one-item array logs its element as both key and value; an empty array
					// throws ArrayIndexOutOfBoundsException here.
					if (o[0] == null) {
						Log.e(TAG, createLog(o[0] + " is null"));
					} else {
						Log.e(TAG, createLog(o[0] + ":" + o[0].toString()));
					}
				}
			}
		}
	}

	/**
	 * 请务必 bodyMap 用LinkedHashMap
	 */
	public static synchronized void debugUrl(Context context, String url,
			HashMap<String, String> bodyMap) {
		if (isDebug(context)) {
			methodMsg = null;
			getMethodNames(new Throwable().getStackTrace());
			// A null url throws here. "?" is added only when absent; a URL that already has a
			// query joins the first pair with "&".
			if (!url.contains("?")) {
				url += "?";
			}
			StringBuilder urlStrBuilder = new StringBuilder(url);
			boolean isFirst = url.endsWith("?");
			if (bodyMap != null) {
				// Pairs come out in the map's iteration order, which is insertion order only for a
				// LinkedHashMap.
				for (Map.Entry<String, String> entry : bodyMap.entrySet()) {
					if (isFirst) {
						urlStrBuilder.append(entry.getKey() + "="
								+ entry.getValue());
						isFirst = false;
					} else {
						urlStrBuilder.append("&" + entry.getKey() + "="
								+ entry.getValue());
					}
				}
			}
			Log.e(TAG, createLog("请求链接: " + urlStrBuilder.toString()));
		}

	}

	private static String createLog(Object log) {

		StringBuffer buffer = new StringBuffer();
		buffer.append(className);
		buffer.append(": [");
		buffer.append(methodName);
		buffer.append(":");
		buffer.append(lineNumber);
		buffer.append("]");

		// A null or empty label adds nothing, e.g. "Foo.java: [bar:42] x" versus "Foo.java:
		// [bar:42] label： x".
		if (!TextUtils.isEmpty(methodMsg)) {
			buffer.append(" " + methodMsg + "：");
		}

		buffer.append(" " + log);

		return buffer.toString();
	}

	private static void getMethodNames(StackTraceElement[] sElements) {
		// Uses the file name, not the class name, so nested classes show their outer file.
		className = sElements[1].getFileName();
		methodName = sElements[1].getMethodName();
		lineNumber = sElements[1].getLineNumber();
	}

	private static boolean isDebug(Context context) {
		// Reads the stored flag on every call, so a toggle takes effect without restart; a null
		// context simply disables logging.
		return context!=null&&new DebugSharedPreferences(context).isSDKDebug();

	}
}
