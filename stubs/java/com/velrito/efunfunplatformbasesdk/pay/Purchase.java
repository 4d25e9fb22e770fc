package com.velrito.efunfunplatformbasesdk.pay;

/**
 * Stand-in for Google Play billing: a paid purchase of one sku.
 */
public class Purchase {
	private String sku;
	private String orderId;
	private String token;
	private String signature;

	Purchase(String sku, String orderId, String token, String signature) {
		this.sku = sku;
		this.orderId = orderId;
		this.token = token;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getSignature() {
		return signature;
	}
}
