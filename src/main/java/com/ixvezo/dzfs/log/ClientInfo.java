package com.ixvezo.dzfs.log;

/**
 * The client facts every log line carries, read from the client-info JSON the game passes in.
 */
public class ClientInfo {
	/**
	 * BILogTemplate reads these public fields directly, in its own fixed order. Their position in
	 * a log line comes from that order, not from the order declared here.
	 */
	public String channelId;
	public String subChannelId;
	public String clientPlatForm;
	public String netType;
	public String clientVersion;
	public String phoneType;
	public String clientIp;
	public String imei;
	public String imac;
	public String phoneOp;
	public String sdkVersion;
	public String accountId;
	public String regChannelId_uid;

	public String getChannelId() {
		return channelId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setRegChannelId_uid(String regChannelId_uid) {
		this.regChannelId_uid = regChannelId_uid;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
}
