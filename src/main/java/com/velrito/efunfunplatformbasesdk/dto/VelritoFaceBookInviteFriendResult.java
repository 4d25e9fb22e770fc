/*
 * Carries the outcome of a Facebook friend invite as plain mutable state: a status code, a count,
 * and two lists of friend ids, filled through setters and read back through getters. toString
 * prints all four fields, lists included, for logging.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import java.util.List;

public class VelritoFaceBookInviteFriendResult {

	/**
	 * returns the exit code<br >
	 * 200 success <br >
	 * 201 failure<br >
	 */
	private int code;

	/**
	 * returns the number of successfully invited
	 */
	private int numberOfInvited;

	/**
	 * returns the invitedFriendsId
	 */
	private List<String> invitedFriendsId;

	/**
	 * returns all the invitedFriendsId
	 */
	private List<String> allInvitedFriendsId;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getNumberOfInvited() {
		return numberOfInvited;
	}

	public void setNumberOfInvited(int numberOfInvited) {
		this.numberOfInvited = numberOfInvited;
	}

	/**
	 * Returns the list instance held by this object, not a copy, so a caller's changes to it show
	 * through this result; it is null until the setter is called.
	 */
	public List<String> getInvitedFriendsId() {
		return invitedFriendsId;
	}

	public void setInvitedFriendsId(List<String> invitedFriendsId) {
		this.invitedFriendsId = invitedFriendsId;
	}

	public List<String> getAllInvitedFriendsId() {
		return allInvitedFriendsId;
	}

	public void setAllInvitedFriendsId(List<String> allInvitedFriendsId) {
		this.allInvitedFriendsId = allInvitedFriendsId;
	}

	@Override
	public String toString() {
		return "VelritoFaceBookInviteFriendResult [code=" + code + ", numberOfInvited="
				+ numberOfInvited + ", invitedFriendsId=" + invitedFriendsId + ", allInvitedFriendsId=" + allInvitedFriendsId + "]";
	}

}
