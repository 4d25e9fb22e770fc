/*
 * Callback carrying an integer code and a string parameter back to its caller.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBListener {
	void onReturnParam(int code, String param);
}
