/*
 * Callback with an integer result code and a success flag from a version check.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoCheckVersionListener {
	void onCheckVersionResult(int resultCode, boolean is_success);
}
