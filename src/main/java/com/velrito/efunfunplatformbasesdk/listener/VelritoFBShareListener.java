/*
 * Callback reporting, through a single flag, whether a share succeeded.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBShareListener {
	void onShareCallBack(boolean result);
}
