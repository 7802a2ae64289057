// Stand-in for Google Play's in-app billing helper, which can't be had here: a product's details.
package com.android.vending.billing.util;

public class SkuDetails {
	private String title;
	private String description;
	private String price;

	SkuDetails(String title, String description, String price) {
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
