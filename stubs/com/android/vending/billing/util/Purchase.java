// Stand-in for Google Play's in-app billing helper, which can't be had here: an owned product.
package com.android.vending.billing.util;

public class Purchase {
	private String itemType;
	private String sku;
	private String developerPayload;

	Purchase(String itemType, String sku, String developerPayload) {
		this.itemType = itemType;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
