/*
 * Callback given an integer amount when a payment succeeds.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoPayListener {
	void onPaySuccess(int amount);
}
