package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK: a Facebook user's token and the permissions it grants. No
 * Facebook account exists on this machine, so there is no current token until one is set.
 */
public class AccessToken {
	private static AccessToken current;

	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String userId, Collection<String> permissions) {
		this.userId = userId;
		// Null permissions throw here; the SDK takes null as no permissions.
		this.permissions = new HashSet<String>(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
