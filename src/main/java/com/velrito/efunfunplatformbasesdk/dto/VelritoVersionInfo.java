/*
 * Plain string holder for a version reply: the force flag, two version strings, update and added
 * content text, and a package name. Nothing here parses or compares the values; every field stays
 * a string exactly as set.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * The platform's newest version of the game: isForce "1" forced, "2" no check.
 */
public class VelritoVersionInfo {
	/**
	 * Kept as a string, so a check must compare text such as "1", not a number.
	 */
	private String isForce;
	private String realVersion;
	private String version;
	private String updateContent;
	private String addContent;
	private String gameParkage;

	public String getIsForce() {
		return isForce;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	public String getRealVersion() {
		return realVersion;
	}

	public void setRealVersion(String realVersion) {
		this.realVersion = realVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public String getAddContent() {
		return addContent;
	}

	public void setAddContent(String addContent) {
		this.addContent = addContent;
	}

	public String getGameParkage() {
		return gameParkage;
	}

	public void setGameParkage(String gameParkage) {
		this.gameParkage = gameParkage;
	}
}
