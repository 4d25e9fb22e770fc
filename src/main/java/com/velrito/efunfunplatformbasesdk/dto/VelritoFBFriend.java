/*
 * Serializable holder for a Facebook friend's id, display name and picture URL, so the three
 * strings can be passed as a Serializable extra.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import java.io.Serializable;

/**
 * A Facebook friend who can be invited.
 */
public class VelritoFBFriend implements Serializable {
	private String id;
	private String name;
	private String pictureUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
}
