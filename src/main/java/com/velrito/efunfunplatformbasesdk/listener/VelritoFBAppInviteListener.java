/*
 * Callback given true after a successful invite, false on cancel or error.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBAppInviteListener {
	void onAppInviteCallBack(boolean result);
}
