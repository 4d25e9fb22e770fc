/*
 * Pairs a permission's icon drawable with its description text through plain getters and setters,
 * with no validation; either field stays null until set.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.graphics.drawable.Drawable;

/**
 * One permission as the tips dialog shows it.
 */
public class VelritoPermissionInfo {
	private Drawable icon;
	private String description;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
