package com.facebook;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class FacebookSdk {
	public static boolean isInitialized() {
		return false;
	}
}
