// Stand-in for Google Play's in-app billing helper and billing service, which can't be had here.
// It answers unpaid: a purchase flow ends without payment and nothing is owned, unless a test's own
// call to setPaid says otherwise. Product details come from the small catalog below.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final Map<String, SkuDetails> CATALOG = Map.of(
			"coins_100", new SkuDetails("100 Coins", "A bag of 100 coins", "$0.99"),
			"remove_ads", new SkuDetails("Remove Ads", "No more banners", "$1.99"));
	private static final HashMap<String, Purchase> OWNED = new HashMap<String, Purchase>();
	private static boolean paid = false;

	private String publicKey;
	private boolean setupDone = false;
	private boolean asyncInProgress = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	/** For tests only: whether purchases are paid from now on. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
		if (!isPaid)
			OWNED.clear();
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		publicKey = base64PublicKey;
	}

	/** Fails without the app's public key, which the service needs to sign its answers. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Google Play's helper does not check the key at setup. It binds the billing service there
		// and uses the key only to verify purchase signatures.
		setupDone = publicKey != null && publicKey.length() > 0;
		final IabResult result = setupDone ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
				: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable: no public key.");
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		checkSetupDone();
		final Inventory inv = new Inventory();
		// Here details come only for the SKUs in moreSkus. Google Play's helper also fetches
		// details for every owned SKU.
		if (querySkuDetails && moreSkus != null)
			for (String sku : moreSkus)
				if (CATALOG.containsKey(sku))
					inv.details.put(sku, CATALOG.get(sku));
		inv.purchases.putAll(OWNED);
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone();
		if (asyncInProgress)
			throw new IllegalStateException("Can't start a purchase while another is in progress.");
		asyncInProgress = true;
		final IabResult result;
		Purchase purchase = null;
		if (!CATALOG.containsKey(sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
		} else if (!paid) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase ended without payment.");
		} else {
			purchase = new Purchase(itemType, sku, extraData);
			OWNED.put(sku, purchase);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		final Purchase info = purchase;
		handler.post(new Runnable() {
			public void run() {
				if (!asyncInProgress)
					return;
				flagEndAsync();
				listener.onIabPurchaseFinished(result, info);
			}
		});
	}

	/** The stand-in answers without the purchase screen, so no activity result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone();
		// Consuming a SKU that is not owned gives response 4 here, while Google Play's billing
		// service answers 8, item not owned.
		final boolean owned = OWNED.remove(purchase.getSku()) != null;
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item not owned: " + purchase.getSku()));
			}
		});
	}

	/** Ends the operation in progress, so that another may start. */
	public void flagEndAsync() {
		asyncInProgress = false;
	}

	public void dispose() {
		setupDone = false;
		asyncInProgress = false;
	}

	private void checkSetupDone() {
		if (!setupDone)
			throw new IllegalStateException("IAB helper is not set up.");
	}
}
