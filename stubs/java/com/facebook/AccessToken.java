package com.facebook;

import java.util.Set;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class AccessToken {
	private static AccessToken current;

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getUserId() {
		return null;
	}

	public Set<String> getPermissions() {
		return null;
	}
}
