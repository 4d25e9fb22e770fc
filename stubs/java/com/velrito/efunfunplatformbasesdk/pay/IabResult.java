package com.velrito.efunfunplatformbasesdk.pay;

/** PLACEHOLDER (compile only) for the billing stand-in. */
public class IabResult {
	public boolean isSuccess() {
		return false;
	}
}
