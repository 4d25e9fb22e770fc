/*
 * Callback with no arguments, invoked once a logout has gone through.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoLogoutListener {
	void onLogoutSuccess();
}
