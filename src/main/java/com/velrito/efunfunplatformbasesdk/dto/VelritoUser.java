/*
 * Parcelable carrier for a user's login id, session id, state, user type and value, letting the
 * bind and change-server screens read the user as an Intent extra. writeToParcel and the private
 * Parcel constructor must handle the five strings in the same order.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A platform user: state "1" is a guest; value is the ck the game gets.
 */
public class VelritoUser implements Parcelable {
	private String loginId;
	private String sessionid;
	private String state;
	private String userType;
	private String value;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public VelritoUser() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; adding or moving a field needs the same
	 * change in both places, or values shift into the wrong fields.
	 */
	private VelritoUser(Parcel source) {
		loginId = source.readString();
		sessionid = source.readString();
		state = source.readString();
		userType = source.readString();
		value = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginId);
		dest.writeString(sessionid);
		dest.writeString(state);
		dest.writeString(userType);
		dest.writeString(value);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild users from a parcel.
	 */
	public static final Parcelable.Creator<VelritoUser> CREATOR = new Parcelable.Creator<VelritoUser>() {

		@Override
		public VelritoUser createFromParcel(Parcel source) {
			return new VelritoUser(source);
		}

		@Override
		public VelritoUser[] newArray(int size) {
			return new VelritoUser[size];
		}
	};
}
