/*
 * Callback with a result code, a message and the user's server information.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoUserServiceListener {
	void onUserServiceResult(int code, String msg, VelritoServerInfo server);
}
