package com.velrito.efunfunplatformbasesdk.dto;

/**
 * A pay item: id is its Play sku, sid the platform's item id, hk its coin key.
 */
public class VelritoPlayItem {
	private String id;
	private String sid;
	private String hk;
	private String title;
	/**
	 * The price stays the string it was set to. This class never parses or checks it.
	 */
	private String usd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getHk() {
		return hk;
	}

	public void setHk(String hk) {
		this.hk = hk;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUsd() {
		return usd;
	}

	public void setUsd(String usd) {
		this.usd = usd;
	}
}
