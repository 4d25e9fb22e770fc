/*
 * Runs the Unity player as the game's launcher activity and answers device queries: identifiers,
 * network, storage, memory, CPU, kernel, baseband and display. Each getter builds its answer from
 * a system service, a Build field or a kernel file under /proc or /sys, and turns a null value or
 * a refused permission into "". Storage and memory byte counts pass through Formatter, so they
 * come back as readable text, not raw numbers. The static handle lets code without a Context reach
 * the latest created instance.
 */
package com.ixvezo.dzfs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The game's launcher activity: the Unity player, and the device facts PhoneInfo reports
 * ("" where the device has none or refuses to tell).
 */
public class CustomPlayerActivity extends UnityPlayerActivity {
	/**
	 * Set in onCreate to the newest instance, so it stays null until the first onCreate has run.
	 */
	private static Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned only after super.onCreate, so code reaching the activity through getActivity
		// finds the Unity player already set up.
		activity = this;
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getPhoneIMEI() {
		try {
			return orEmpty(telephony().getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getPhoneMac() {
		try {
			WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			// getConnectionInfo can return null, and so can the MAC; both cases give "".
			return info == null ? "" : orEmpty(info.getMacAddress());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Returns the first address that is IPv4 and not loopback, scanning interfaces and then their
	 * addresses in enumeration order. IPv6 addresses are skipped. Any exception during the scan
	 * falls through to "".
	 */
	public String getPhoneIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public String getNetType() {
		try {
			NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo gives null, and the answer is "".
			return info == null ? "" : orEmpty(info.getTypeName());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** kHz, from the kernel's cpufreq. */
	public String getCpuFreq() {
		return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}

	public String getCpuVersion() {
		return Build.CPU_ABI;
	}

	public String getAvailableRomMemroy() {
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		// Free bytes are available blocks times block size, as a long product, for example 1000 ×
		// 4096 = 4096000 bytes, which size() then formats as text.
		return size(fs.getAvailableBlocksLong() * fs.getBlockSizeLong());
	}

	public String getTotalInternalMemorySize() {
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		return size(fs.getBlockCountLong() * fs.getBlockSizeLong());
	}

	public String getAvailableSDCardMemory() {
		// If external storage is not mounted, the method returns "" before any StatFs is built on
		// that path.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return size(fs.getAvailableBlocksLong() * fs.getBlockSizeLong());
	}

	public String getTotalSDCardMemory() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return size(fs.getBlockCountLong() * fs.getBlockSizeLong());
	}

	public String getCarrier() {
		return orEmpty(telephony().getNetworkOperatorName());
	}

	public String getResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height in pixels, for example "1080x2340".
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	public String getBrandName() {
		return Build.BRAND;
	}

	public String getTotalMemory() {
		return size(memoryInfo().totalMem);
	}

	/** The processor's name as the kernel gives it, else the board's hardware name. */
	public String getCpu() {
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					// The first line starting with "Hardware" or "model name" wins, and its text
					// after the first colon is trimmed, so "model name : X" gives "X".
					if (line.startsWith("Hardware") || line.startsWith("model name")) {
						return line.substring(line.indexOf(':') + 1).trim();
					}
				}
			} finally {
				// Closed in finally, so the early return inside the loop also releases the file.
				br.close();
			}
		} catch (IOException e) {
		}
		// Reached when no line matches or the file cannot be read.
		return orEmpty(Build.HARDWARE);
	}

	public String getAvailMemory() {
		return size(memoryInfo().availMem);
	}

	public String getLinuxCore_Ver() {
		return readLine("/proc/version");
	}

	public String getBaseBand() {
		return orEmpty(Build.getRadioVersion());
	}

	private ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	private String size(long bytes) {
		// Formatter takes this activity as its Context to choose the unit text.
		return Formatter.formatFileSize(this, bytes);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/** The first line of a kernel file, "" where the device has none. */
	public static String readLine(String path) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(path)));
			try {
				// An empty file makes readLine return null, which orEmpty turns into "".
				return orEmpty(br.readLine()).trim();
			} finally {
				br.close();
			}
		} catch (IOException e) {
			return "";
		}
	}
}
