/*
 * Callback given the bound user once a guest bind reply succeeds.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoBindListener {
	void onBindResult(VelritoUser user);
}
