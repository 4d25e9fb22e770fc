/*
 * Robolectric test that PhoneInfo's singleton getters report device state faked through
 * Robolectric shadows: telephony, Wi-Fi, connectivity, memory, storage and display. The fakes are
 * set on the system services of a launched CustomPlayerActivity after the singleton has been
 * obtained, and getPhoneIMEI is read again after the permission changes, so at least that value is
 * looked up on each call. Sources that are refused or absent give empty strings. A final
 * reflective sweep checks that no String getter returns null.
 */
package com.ixvezo.phoneInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {

	@Test
	public void gettersReportTheDevice() throws Exception {
		CustomPlayerActivity activity = Robolectric.setupActivity(CustomPlayerActivity.class);
		PhoneInfo info = PhoneInfo.getSingleton();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setNetworkOperatorName("Far EasTone");
		shadowOf(((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("02:00:00:00:00:01");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as the device names it
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Total memory is 4L << 30 (4 GiB) and available memory is 1L << 30 (1 GiB).
		memory.totalMem = 4L << 30;
		memory.availMem = 1L << 30;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// The arguments are 1000 total blocks, 300 free and 200 available. The expectations use
		// 4096-byte blocks and the available count, so available ROM is 200 * 4096 = 819200 bytes,
		// not the 300 free blocks, and total internal is 1000 * 4096 = 4096000 bytes.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
		// With external storage reported as removed, both SD card getters below must return an
		// empty string.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		assertEquals("356938035643809", info.getPhoneIMEI());
		shadowOf(tm).setReadPhoneStatePermission(false); // the device refuses (SecurityException)
		// After the permission is withdrawn, the refusal gives an empty IMEI instead of an
		// exception.
		assertEquals("", info.getPhoneIMEI());
		assertEquals(Build.MODEL, info.getPhoneModel());
		assertEquals(Build.BRAND, info.getBrandName());
		assertEquals(Build.VERSION.RELEASE, info.getSystemVersion());
		assertEquals("Far EasTone", info.getCarrier());
		assertEquals("02:00:00:00:00:01", info.getPhoneMac());
		assertEquals("WIFI", info.getNetType());
		assertEquals(Formatter.formatFileSize(activity, 4L << 30), info.getTotalMemorySize());
		assertEquals(Formatter.formatFileSize(activity, 1L << 30), info.getAvailMemory());
		assertEquals(Formatter.formatFileSize(activity, 200L * 4096), info.getAvailableRomMemroy());
		assertEquals(Formatter.formatFileSize(activity, 1000L * 4096), info.getTotalInternalMemorySize());
		assertEquals("", info.getAvailableSDCardMemory());
		assertEquals("", info.getTotalSDCardMemory());
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The resolution is width, then height, joined by "x", taken from the activity's display
		// metrics.
		assertEquals(dm.widthPixels + "x" + dm.heightPixels, info.getResolution());
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), info.getNumCores());
		assertTrue(info.getLinuxCore_Ver().startsWith("Linux version"));
		// The pattern accepts either an empty string or a dotted four-part IPv4 address, since the
		// test environment may report no address.
		assertTrue(info.getPhoneIP().matches("|\\d+\\.\\d+\\.\\d+\\.\\d+"));
		assertEquals("", info.getOpenGL_Renderer()); // no GL context under Robolectric
		assertEquals("", info.getGPUType());
		// Invokes every declared get-prefixed method that returns String with no arguments,
		// including any not asserted above; the method name is the failure message.
		for (Method getter : PhoneInfo.class.getDeclaredMethods()) {
			if (getter.getName().startsWith("get") && getter.getReturnType() == String.class) {
				assertNotNull(getter.getName(), getter.invoke(info));
			}
		}
	}
}
