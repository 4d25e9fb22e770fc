/*
 * Holds one game server's descriptive fields as strings, plus a history flag, and can travel
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor,
 * reached through CREATOR, must handle the fields in the same order: twelve strings, then the
 * flag. Equality and hash code depend only on serverid.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class VelritoServerInfo implements Parcelable {
	private String serverid;
	private String name;
	private String address;
	private String port;
	private String game;
	private String type;
	private String iswalled;
	private String vers;
	private String md5;
	private String status;
	private String info;
	private String noticeAlt;
	/**
	 * Instances made with the no-arg constructor start with this flag false; it changes only
	 * through setHistory or by being read from a parcel.
	 */
	private boolean isHistory = false;

	public VelritoServerInfo() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
	 * both methods, or every later field is read into the wrong member.
	 */
	private VelritoServerInfo(Parcel source) {
		this.serverid = source.readString();
		this.name = source.readString();
		this.address = source.readString();
		this.port = source.readString();
		this.game = source.readString();
		this.type = source.readString();
		this.iswalled = source.readString();
		this.vers = source.readString();
		this.md5 = source.readString();
		this.status = source.readString();
		this.info = source.readString();
		this.noticeAlt = source.readString();
		// The flag was written as a boxed Boolean with writeValue, so it is read back with
		// readValue and unboxed by the cast.
		this.isHistory = (boolean) source.readValue(Boolean.class
				.getClassLoader());
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIswalled() {
		return iswalled;
	}

	public void setIswalled(String iswalled) {
		this.iswalled = iswalled;
	}

	public String getVers() {
		return vers;
	}

	public void setVers(String vers) {
		this.vers = vers;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public boolean isHistory() {
		return isHistory;
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	public String getNoticeAlt() {
		return noticeAlt;
	}

	public void setNoticeAlt(String noticeAlt) {
		this.noticeAlt = noticeAlt;
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the written fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.serverid);
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeString(this.port);
		dest.writeString(this.game);
		dest.writeString(this.type);
		dest.writeString(this.iswalled);
		dest.writeString(this.vers);
		dest.writeString(this.md5);
		dest.writeString(this.status);
		dest.writeString(this.info);
		dest.writeString(this.noticeAlt);
		dest.writeValue(this.isHistory);
	}

	/**
	 * Android finds this static field by name to rebuild instances from a parcel. newArray sizes
	 * arrays for typed array reads.
	 */
	public static final Parcelable.Creator<VelritoServerInfo> CREATOR = new Parcelable.Creator<VelritoServerInfo>() {

		@Override
		public VelritoServerInfo createFromParcel(Parcel source) {
			return new VelritoServerInfo(source);
		}

		@Override
		public VelritoServerInfo[] newArray(int size) {
			return new VelritoServerInfo[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		boolean sameSame = false;

		// Only serverid decides equality. Two infos with the same id but different names or ports
		// are equal, so a contains check or a set treats them as one server.
		if (o instanceof VelritoServerInfo) {
			VelritoServerInfo obj = (VelritoServerInfo) o;
			sameSame = this.getServerid().equals(obj.getServerid());
		}

		return sameSame;
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, so equal objects share a hash. A null
		// id gives 0.
		return serverid == null ? 0 : serverid.hashCode();
	}

	@Override
	public String toString() {
		return "VelritoServerInfo [serverid=" + serverid + ", name=" + name
				+ ", address=" + address + ", port=" + port + ", game=" + game
				+ ", type=" + type + ", iswalled=" + iswalled + ", vers="
				+ vers + ", md5=" + md5 + ", status=" + status + ", info="
				+ info + ", noticeAlt=" + noticeAlt + ", isHistory="
				+ isHistory + "]";
	}

}
