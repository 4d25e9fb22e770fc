package com.velrito.efunfunplatformbasesdk.pay;

/**
 * Stand-in for Google Play billing: the outcome of a billing call (response 0 is success).
 */
public class IabResult {
	private int response;
	private String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
