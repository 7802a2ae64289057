/*
 * Checks the Google Play purchase functions through the extension's call interface. IabHelper
 * answers unpaid unless a test calls setPaid(true), so a purchase fails by default. Most tests
 * read only the EXTIAP events that come after iap_product_ready, which leaves the startup events
 * out. The expected lists also fix the order of events: the purchase result first, then any
 * need-restore event, then the restore outcome.
 */
package com.talmedor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.IabHelper;
import com.talmedor.ane.extensions.iap.IAP_GP_PurchaseActivity;

import org.junit.After;
import org.junit.Test;

import java.util.List;

public class IAPTest extends AneTestBase {

	private static final String FAILED = "EXTIAP <MsgData><msg>iap_transaction_failed</msg><data>%s</data></MsgData>";
	private static final String SUCCESS = "EXTIAP <MsgData><msg>iap_transaction_success</msg><data>%s</data></MsgData>";

	/**
	 * IabHelper keeps the paid flag and the owned purchases in static fields, so they outlive a
	 * test. setPaid(false) resets both, and without it a product bought in one test would show up
	 * in the next test's restore.
	 */
	@After
	public void unpaid() {
		IabHelper.setPaid(false);
	}

	/**
	 * If iap_product_ready never arrived, indexOf gives -1. The sublist then starts at 0 (-1 + 1),
	 * so every EXTIAP event is kept.
	 */
	private List<String> eventsAfterStart() {
		return host.events.subList(host.events.indexOf("EXTIAP iap_product_ready") + 1, host.events.size()).stream()
				.filter(e -> e.startsWith("EXTIAP")).toList();
	}

	@Test
	public void productsComeFromTheConfig() throws Exception {
		assertCall("true", "iap_is_support");
		assertCall("[\"coins_100\", \"remove_ads\"]", "iap_fectch_productId_list");
	}

	@Test
	public void productInfo() throws Exception {
		assertCall("Object { title: \"Remove Ads\" description: \"No more banners\" price: \"$1.99\" }",
				"iap_get_product_info", "remove_ads");
		// gems_500 is not in IabHelper's catalog, so the answer is null rather than an empty
		// object.
		assertCall("null", "iap_get_product_info", "gems_500");
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		call("iap_purchase_product", "coins_100");
		// The purchase goes through IAP_GP_PurchaseActivity, which is the first intent the host
		// records. Because the purchase is unpaid, it ends as iap_transaction_failed.
		assertEquals(IAP_GP_PurchaseActivity.class.getName(), host.opened.get(0).getComponent().getClassName());
		assertEquals(List.of(String.format(FAILED, "coins_100")), eventsAfterStart());

		call("iap_restore_products");
		// Nothing is owned, so the restore adds only iap_restore_success after the earlier
		// failure.
		assertEquals(List.of(String.format(FAILED, "coins_100"), "EXTIAP iap_restore_success"), eventsAfterStart());
	}

	@Test
	public void paidConsumableIsConsumed() throws Exception {
		IabHelper.setPaid(true);
		call("iap_purchase_product", "coins_100");
		call("iap_restore_products");
		// Unlike remove_ads in the next test, a paid coins_100 brings no need-restore event at
		// restore.
		assertEquals(List.of(String.format(SUCCESS, "coins_100"), "EXTIAP iap_restore_success"), eventsAfterStart());
	}

	@Test
	public void paidNonConsumableNeedsRestore() throws Exception {
		IabHelper.setPaid(true);
		call("iap_purchase_product", "remove_ads");
		call("iap_restore_products");
		// The paid remove_ads stays owned, so the restore reports it as needing restore, before
		// iap_restore_success.
		assertEquals(List.of(String.format(SUCCESS, "remove_ads"),
				"EXTIAP <MsgData><msg>iap_product_need_restore</msg><data>remove_ads</data></MsgData>",
				"EXTIAP iap_restore_success"), eventsAfterStart());
	}

	@Test
	public void unknownProductFails() throws Exception {
		IabHelper.setPaid(true);
		// A product outside the catalog fails even when purchases are paid.
		call("iap_purchase_product", "gems_500");
		assertEquals(List.of(String.format(FAILED, "gems_500")), eventsAfterStart());
	}

	@Test
	public void failedSetupCanNotPay() throws Exception {
		// With this config the billing setup fails at startup, and iap_user_can_not_pay is posted.
		restartWithConfig("<key>Publish Channel</key><string>Google Play</string><key>Ads Banner Type</key><string>None</string>"
				+ "<key>Ads Interstitial Type</key><string>None</string>");
		assertTrue(host.events.contains("EXTIAP iap_user_can_not_pay"));
		call("iap_purchase_product", "coins_100");
		call("iap_restore_products");
		// After the failed setup, no purchase activity opens. The purchase fails at once and the
		// restore fails.
		assertTrue(host.opened.isEmpty());
		// This check reads all EXTIAP events, which shows that iap_user_can_not_pay comes first
		// and appears exactly once.
		assertEquals(List.of("EXTIAP iap_user_can_not_pay", String.format(FAILED, "coins_100"), "EXTIAP iap_restore_failed"),
				host.events.stream().filter(e -> e.startsWith("EXTIAP")).toList());
	}

	@Test
	public void otherChannelAnswersNull() throws Exception {
		restartWithConfig("<key>Publish Channel</key><string>Other Store</string><key>Ads Banner Type</key><string>None</string>"
				+ "<key>Ads Interstitial Type</key><string>None</string>");
		// Outside the Google Play channel, iap_is_support still answers true. However, product
		// queries answer null and a purchase opens nothing.
		assertCall("true", "iap_is_support");
		assertCall("null", "iap_fectch_productId_list");
		assertCall("null", "iap_get_product_info", "coins_100");
		call("iap_purchase_product", "coins_100");
		assertTrue(host.opened.isEmpty());
	}
}
