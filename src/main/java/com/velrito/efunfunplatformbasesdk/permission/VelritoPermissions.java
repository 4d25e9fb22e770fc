/*
 * Requests Android runtime permissions and reports the outcome by reflection to methods of the
 * activity annotated with VelritoPermissionInject whose requestCode matches. requestPermissions
 * leaves out permissions that are already granted and asks the system for the rest. For code 2003
 * it may first show a tips screen once, remembered in shared preferences. It reports success at
 * once when nothing is missing or below Android 6.0. handlerPermissionResult takes the system's
 * result arrays; on any denial it shows a dialog offering either the settings page or a retry that
 * calls requestPermissions again.
 */
package com.velrito.efunfunplatformbasesdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.velrito.efunfunplatformbasesdk.util.VelritoPermissionSharedPreferences;
import com.velrito.efunfunplatformbasesdk.util.VelritoPermissionTips;
import com.velrito.view.ResLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission helper; results go back to the activity through methods annotated with
 * VelritoPermissionInject.
 */
public class VelritoPermissions {

	/**
	 * These are the values passed to annotated callbacks. The settings code is sent right after
	 * the app settings page is launched, before the user returns.
	 */
	public static final int PERMISSION_FAIL = -1;
	public static final int PERMISSION_SUCCESS = 0;
	public static final int PERMISSION_SETTING = -2;

	private static final String PACKAGE_URL_SCHEME = "package:";

	public static void requestPermissions(Activity activity, int requestCode,
			String[] requestPermissions) {
		// A null array returns without any callback, so the activity is never notified.
		if (requestPermissions == null) {
			return;
		}

		// Runtime permissions begin at Android 6.0 (API 23). Below that, permissions are granted
		// at install, so success is reported at once without asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> neededPerList = new ArrayList<>();
			List<String> shouldShowList = new ArrayList<>();

			// Every permission not yet granted goes into neededPerList. Those among them whose
			// rationale flag is false also go into shouldShowList; that flag is false both for a
			// first-ever request and after a denial with "don't ask again".
			for (int i = 0; i < requestPermissions.length; i++) {
				String per = requestPermissions[i];
				if (addPermission(activity, neededPerList, per)) {
					shouldShowList.add(per);
				}
			}
			if (shouldShowList.size() > 0) {
				// Only request code 2003 gets the tips screen, and only until its Next button has
				// been pressed once, because the stored flag then skips it. Other codes go
				// straight to the system dialog.
				if (requestCode == 2003) {
					final VelritoPermissionSharedPreferences psp = new VelritoPermissionSharedPreferences(
							activity);
					if (!psp.isShowPermissionTips()) {
						VelritoPermissionTips permissionTips = new VelritoPermissionTips(
								activity);
						permissionTips
								.setOnClickListener(new VelritoPermissionTips.onClickListener() {

									public void onNext() {
										psp.setShowPermissionTips(true);
										ActivityCompat
												.requestPermissions(
														activity,
														neededPerList
																.toArray(new String[neededPerList
																		.size()]),
														requestCode);
									}
								}).showTips(shouldShowList);
					} else {
						ActivityCompat.requestPermissions(
								activity,
								neededPerList.toArray(new String[neededPerList
										.size()]), requestCode);
					}
				} else {
					ActivityCompat.requestPermissions(
							activity,
							neededPerList.toArray(new String[neededPerList
									.size()]), requestCode);
				}
			} else if (neededPerList.size() > 0) {
				ActivityCompat.requestPermissions(
						activity,
						neededPerList.toArray(new String[neededPerList.size()]),
						requestCode);
			} else {
				// Nothing is missing, so the callback fires synchronously with success and no
				// system dialog is shown.
				onHandlerCallback(activity, requestCode, PERMISSION_SUCCESS);
			}
		} else {
			onHandlerCallback(activity, requestCode, PERMISSION_SUCCESS);
		}
	}

	/**
	 * Returns true only for a permission that is not granted and whose rationale flag is false. As
	 * a side effect, it appends every ungranted permission to permissionsList.
	 */
	private static boolean addPermission(Activity activity,
			List<String> permissionsList, String permission) {
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
					permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 回调处理
	 * 
	 * @param resultCode
	 *            0成功，-1失败， -2设置
	 */
	private static void onHandlerCallback(Object object, int requestCode,
			int resultCode) {
		// getDeclaredMethods lists only methods declared on the object's own class, so an
		// annotated method inherited from a superclass is not found. setAccessible lets a private
		// method be called. Every annotated method with a matching requestCode is invoked with
		// resultCode as its one argument, and any exception it throws is printed and swallowed.
		Method[] methods = object.getClass().getDeclaredMethods();
		for (Method method : methods) {
			if (method.isAnnotationPresent(VelritoPermissionInject.class)) {
				VelritoPermissionInject permissionInject = method
						.getAnnotation(VelritoPermissionInject.class);
				int value = permissionInject.requestCode();
				if (value == requestCode) {
					method.setAccessible(true);
					try {
						method.invoke(object, resultCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 提示文案
	 */
	private static String getPermissionMsg(Context context,
			List<String> deniedList) {
		// Keying the map by group type drops duplicates, so two denied permissions of one group
		// add that group once; a type of -1 is skipped. HashMap order is unspecified, so the group
		// order in the text can vary. Each group appends the "need" text, then a space and the
		// group name.
		Map<Integer, Integer> map = new HashMap<>();
		for (String p : deniedList) {
			int type = VelritoPermissionsGroup.getCheckType(p);
			if (type != -1) {
				map.put(type, type);
			}
		}
		StringBuffer sb = new StringBuffer();

		if (map.size() > 0) {
			sb.append(ResLoader.getString(context, "app_name"));
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				int value = entry.getValue();
				sb.append(ResLoader.getString(context, "eff_permission_need"));
				switch (value) {
				case 1:
					sb.append(" " + ResLoader.getString(context, "eff_calendar"));
					break;
				case 2:
					sb.append(" " + ResLoader.getString(context, "eff_camera"));
					break;
				case 3:
					sb.append(" "
							+ ResLoader.getString(context, "eff_contacts"));
					break;
				case 4:
					sb.append(" "
							+ ResLoader.getString(context, "eff_location"));
					break;
				case 5:
					sb.append(" "
							+ ResLoader.getString(context, "eff_microphone"));
					break;
				case 6:
					sb.append(" " + ResLoader.getString(context, "eff_phone"));
					break;
				case 7:
					sb.append(" " + ResLoader.getString(context, "eff_sensors"));
					break;
				case 8:
					sb.append(" " + ResLoader.getString(context, "eff_sms"));
					break;
				case 9:
					sb.append(" " + ResLoader.getString(context, "eff_storage"));
					break;
				default:
					break;
				}
			}
		}

		return sb.toString();
	}

	/**
	 * 启动应用设置页面
	 */
	private static void startAppSettings(Activity activity) {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Builds a URI such as "package:" followed by this app's package name, which opens the
		// system's details screen for this app.
		intent.setData(Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName()));
		activity.startActivity(intent);
	}

	public static void handlerPermissionResult(final Activity activity,
			final int requestCode, String[] requestPermissions,
			int[] grantResults) {
		List<String> shouldShowList = new ArrayList<>();
		List<String> deniedList = new ArrayList<>();
		Map<String, Boolean> deniedMap = new HashMap<>();
		// grantResults[i] is read for each index of requestPermissions, so both arrays must have
		// the same length. Each denied permission is recorded with its current rationale flag.
		for (int i = 0; i < requestPermissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				String p = requestPermissions[i];
				boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
				deniedMap.put(p, flag);
				deniedList.add(p);
				if (flag) {
					shouldShowList.add(p);
				}
			}
		}

		if (deniedMap.size() != 0) {
			// a permission denied without rationale can only be granted from the settings page
			for (final Map.Entry<String, Boolean> entry : deniedMap.entrySet()) {
				// The first entry with a false flag shows the settings dialog and returns, so at
				// most one dialog appears. Which entry comes first depends on HashMap order, but
				// every such entry shows the same texts.
				if (!entry.getValue()) {
					new VelritoTips(activity)
							.setTitle(
									ResLoader.getString(activity,
											"eff_permission_title"))
							.setMessage(
									ResLoader.getString(activity, "eff_permission_msg"))
							.setOnDoubleListener(
									ResLoader.getString(activity,
											"eff_permission_cancel"),
									ResLoader.getString(activity,
											"eff_permission_setting"),
									new VelritoTips.DoubleListener() {

										@Override
										public void onOk() {
											// The settings screen is launched first, then the
											// callback is told PERMISSION_SETTING; the permission
											// is not re-checked when the user comes back.
											startAppSettings(activity);
											onHandlerCallback(activity, requestCode,
													PERMISSION_SETTING);
										}

										@Override
										public void onCancel() {
											onHandlerCallback(activity, requestCode,
													PERMISSION_FAIL);
										}
									}).show();
					return;
				}
			}

			// Reached only when every denied permission still has a rationale flag, so
			// shouldShowList equals deniedList here. Retry asks again for just the denied ones
			// through requestPermissions, and the system's new result can come back through this
			// method again.
			new VelritoTips(activity)
					.setTitle(
							ResLoader.getString(activity,
									"eff_permission_title"))
					.setMessage(
							ResLoader.getString(activity,
									"eff_permission_msg"))
					.setOnDoubleListener(
							ResLoader.getString(activity,
									"eff_permission_cancel"),
							ResLoader.getString(activity,
									"eff_permission_retry"),
							new VelritoTips.DoubleListener() {

								@Override
								public void onOk() {
									requestPermissions(
											activity,
											requestCode,
											shouldShowList
													.toArray(new String[shouldShowList
															.size()]));
								}

								@Override
								public void onCancel() {
									// Cancelling the retry dialog reports failure without asking
									// again.
									onHandlerCallback(activity,
											requestCode,
											PERMISSION_FAIL);
								}
							}).show();
		} else {
			// An interrupted request delivers empty arrays, which counts as a cancel.
			onHandlerCallback(activity, requestCode,
					grantResults.length == 0 ? PERMISSION_FAIL : PERMISSION_SUCCESS);
		}
	}

}
