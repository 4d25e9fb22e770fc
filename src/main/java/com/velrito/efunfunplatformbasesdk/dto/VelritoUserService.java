/*
 * Holds a user id and a VelritoServerInfo; the user-server action fills only the server info for
 * new users, leaving userId null.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * The server a user last played on.
 */
public class VelritoUserService {
	private String userId;
	private VelritoServerInfo serverInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public VelritoServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(VelritoServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
}
