/*
 * Static helpers over Android services: the connectivity check, the machine code that identifies
 * this device, the IMEI, the current locale's language and decoding a bitmap resource. Two more
 * start an SMS compose screen or a LINE message carrying the given text.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts (network, ids, language) and the SMS and LINE share intents.
 */
public class VelritoSDKUtil {

	public static boolean checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * The IMEI when it can be read, else the Android id.
	 */
	public static String getMachineCode(Context context) {
		String imei = getIMEI(context);
		// Relies on the empty string getIMEI returns, so a device with no readable IMEI is
		// identified by its Android id.
		return "".equals(imei) ? VelritoConfig.getAndroidId(context) : imei;
	}

	/**
	 * "" when the device has none or the phone permission is refused.
	 */
	public static String getIMEI(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static void sendMsg(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}

	public static void shareLine(Context context, String content) {
		// The text is URI-encoded so spaces and slashes stay inside the path segment.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(content)));
		context.startActivity(intent);
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static Bitmap readBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
