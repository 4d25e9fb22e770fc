package com.velrito.efunfunplatformbasesdk.pay;

import java.util.List;

/**
 * Stand-in for Google Play billing: the products a query found (every sku it was asked for).
 */
public class Inventory {
	private List<String> skus;

	Inventory(List<String> skus) {
		this.skus = skus;
	}

	public boolean hasDetails(String sku) {
		return skus != null && skus.contains(sku);
	}
}
