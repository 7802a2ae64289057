package com.talmedor.ane.extensions.iap;

import java.util.ArrayList;

/**
 * In-app purchase backend; results of purchases and restores arrive as EXTIAP status events.
 */
public interface IIAP {

	/** What the store tells of a product. */
	class ProductInfo {
		/**
		 * Texts as the store gives them; the price is not a number.
		 */
		private String title;
		private String description;
		private String price;

		public ProductInfo(String title, String description, String price) {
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

	/**
	 * The ids of every product this backend sells.
	 */
	ArrayList<String> fetchProductIdList();

	/** null for a product that the store does not know. */
	ProductInfo getProductInfo(String productId);

	/**
	 * The outcome arrives as a status event, not as a return value.
	 */
	void purchase_product(String productId);

	void restore_products();

	/**
	 * After this the GooglePlay backend answers purchases and restores with failure events.
	 */
	void onDispose();
}
