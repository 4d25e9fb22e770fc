/*
 * Callback carrying an integer code and a picture URL string back to its caller.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBPictureListener {
	void onReturnUrl(int code, String url);
}
