package com.facebook;

/**
 * Stand-in for the Facebook SDK: the SDK is ready from the start, as the real one is once the
 * app has started.
 */
public class FacebookSdk {
	public static boolean isInitialized() {
		return true;
	}
}
