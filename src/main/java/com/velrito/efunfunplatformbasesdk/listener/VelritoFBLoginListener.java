/*
 * Callback with a login outcome flag and a Facebook user id string.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBLoginListener {
	void onFbLoginResult(boolean result, String fbuserid);
}
