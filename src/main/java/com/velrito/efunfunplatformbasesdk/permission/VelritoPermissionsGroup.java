/*
 * Maps an Android dangerous-permission name to a small group number by comparing it against fixed
 * Manifest.permission constants, with the first match winning. Each comparison puts the constant
 * first, so a null name simply falls through to -1 instead of throwing.
 */
package com.velrito.efunfunplatformbasesdk.permission;

import android.Manifest;

/**
 * The group of a dangerous permission, as the permission texts and icons number them.
 */
public class VelritoPermissionsGroup {

	/**
	 * 1 calendar, 2 camera, 3 contacts, 4 location, 5 microphone, 6 phone, 7 sensors, 8 sms,
	 * 9 storage, -1 any other permission.
	 */
	public static int getCheckType(String permission) {
		// Both calendar permissions share group 1; for example WRITE_CALENDAR returns 1 without
		// any later branch being checked.
		if (Manifest.permission.READ_CALENDAR.equals(permission) || Manifest.permission.WRITE_CALENDAR.equals(permission)) {
			return 1;
		} else if (Manifest.permission.CAMERA.equals(permission)) {
			return 2;
		} else if (Manifest.permission.READ_CONTACTS.equals(permission) || Manifest.permission.WRITE_CONTACTS.equals(permission)
				|| Manifest.permission.GET_ACCOUNTS.equals(permission)) {
			return 3;
		} else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
			return 4;
		} else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
			return 5;
		} else if (Manifest.permission.READ_PHONE_STATE.equals(permission) || Manifest.permission.CALL_PHONE.equals(permission)
				|| Manifest.permission.READ_CALL_LOG.equals(permission) || Manifest.permission.WRITE_CALL_LOG.equals(permission)
				|| Manifest.permission.ADD_VOICEMAIL.equals(permission) || Manifest.permission.USE_SIP.equals(permission)
				|| Manifest.permission.PROCESS_OUTGOING_CALLS.equals(permission)) {
			// Seven phone and call-log permissions, including PROCESS_OUTGOING_CALLS and USE_SIP,
			// all give 6.
			return 6;
		} else if (Manifest.permission.BODY_SENSORS.equals(permission)) {
			return 7;
		} else if (Manifest.permission.SEND_SMS.equals(permission) || Manifest.permission.RECEIVE_SMS.equals(permission)
				|| Manifest.permission.READ_SMS.equals(permission) || Manifest.permission.RECEIVE_WAP_PUSH.equals(permission)
				|| Manifest.permission.RECEIVE_MMS.equals(permission)) {
			return 8;
		} else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
			return 9;
		}
		// Reached for anything unlisted, such as INTERNET or a misspelled name, because matching
		// is exact and case-sensitive.
		return -1;
	}
}
