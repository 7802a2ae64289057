// Stand-in for Google Play's in-app billing helper, which can't be had here: product details and
// owned products.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Inventory {
	HashMap<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}
}
