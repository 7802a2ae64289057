/*
 * Sells the product ids listed in the config through Google Play billing and reports every outcome
 * as an IAP status event on the ExtModel. The constructor records itself as the current instance,
 * then sets up the IabHelper. Only after a successful setup is the inventory queried: leftover
 * consumables are consumed and PRODUCT_READY is sent. purchase_product starts
 * IAP_GP_PurchaseActivity. The purchase-finished listener closes that activity, then either
 * reports the result or, for a consumable, consumes it first. All later calls check mHelper, which
 * is null after a failed setup or onDispose.
 */
package com.talmedor.ane.extensions.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.ExtModel;

import java.util.ArrayList;

/**
 * Google Play purchases of the products that Config.plist lists; a bought consumable is consumed
 * at once. IAP_GP_PurchaseActivity hosts each purchase flow.
 */
public class IAP_GooglePlay implements IIAP {

	private static final String TAG = "IAP_GooglePlay";
	/**
	 * Set by the constructor and cleared by onDispose; getCurInstance hands it out.
	 */
	private static IAP_GooglePlay sCurInstance = null;

	private ExtModel mExt;
	private IabHelper mHelper;
	private Activity mPurchaseActivity = null;
	private Inventory mInventory = null;
	private ArrayList<String> mConsumables;
	private ArrayList<String> mProductIds = new ArrayList<String>();
	/**
	 * The id from the last purchase_product call, used in the failure event because a failed
	 * purchase may have no Purchase object.
	 */
	private String mPendingProductId = null;

	public IAP_GooglePlay(ExtModel ext, String publisherKey) {
		mExt = ext;
		sCurInstance = this;
		// Consumables are read first, so they come first in mProductIds, followed by the
		// non-consumables.
		mConsumables = readIds(TalmedorEnum.CONFIG_KEY_CONSUABLE_IAP);
		mProductIds.addAll(mConsumables);
		mProductIds.addAll(readIds(TalmedorEnum.CONFIG_KEY_NONCONSUABLE_IAP));

		mHelper = new IabHelper(ext.getActivity(), publisherKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// The setup callback can arrive after onDispose has nulled the helper; in that
				// case it does nothing.
				if (mHelper == null)
					return;
				if (result.isFailure()) {
					Log.w(TAG, "setup failed: " + result);
					// Nulling the helper makes purchase_product and restore_products fail at once
					// from now on.
					mHelper = null;
					mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_USER_CAN_NOT_PAY);
					return;
				}
				// The true flag asks for product details of mProductIds, which getProductInfo
				// later reads from mInventory.
				mHelper.queryInventoryAsync(true, mProductIds, new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						// On failure mInventory stays null and PRODUCT_READY is never sent.
						if (result.isFailure())
							return;
						mInventory = inv;
						// A consumable still owned was bought but not consumed: consume it now.
						for (Purchase p : inv.getAllPurchases())
							if (mConsumables.contains(p.getSku()))
								consume(p);
						mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_PRODUCT_READY);
					}
				});
			}
		});
	}

	private ArrayList<String> readIds(String key) {
		ArrayList<String> ids = new ArrayList<String>();
		// A missing key yields an empty list. String.valueOf turns non-string entries, such as an
		// Integer 42, into "42".
		ArrayList<Object> list = mExt.readArrayConfig(key);
		if (list != null)
			for (Object id : list)
				ids.add(String.valueOf(id));
		return ids;
	}

	public static IAP_GooglePlay getCurInstance() {
		return sCurInstance;
	}

	public Activity getMainActivity() {
		return mExt.getActivity();
	}

	public void setPurchaseActivty(Activity activity) {
		mPurchaseActivity = activity;
	}

	public IabHelper getIabHelper() {
		return mHelper;
	}

	public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener() {
		return mPurchaseFinishedListener;
	}

	/** Releases the helper for the next purchase, also when the user leaves mid-flow. */
	public void endPurchase() {
		if (mHelper != null)
			mHelper.flagEndAsync();
	}

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mPurchaseActivity != null)
				mPurchaseActivity.finish();
			// A null purchase counts as a failure even when the result reports success.
			if (result.isFailure() || purchase == null) {
				Log.i(TAG, "purchase failed: " + result);
				mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_TRANSACTION_FAILED,
						mPendingProductId);
			} else if (mConsumables.contains(purchase.getSku())) {
				// No success event is sent here; consume sends success or failure once the
				// consumption finishes.
				consume(purchase);
			} else {
				mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_TRANSACTION_SUCCESS,
						purchase.getSku());
			}
		}
	};

	private void consume(Purchase purchase) {
		mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				// The event carries the SKU of the consumed purchase, so a consumable succeeds
				// only after both buying and consuming.
				mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, result.isSuccess()
						? TalmedorEnum.STATUS_EVENT_IAP_TRANSACTION_SUCCESS
						: TalmedorEnum.STATUS_EVENT_IAP_TRANSACTION_FAILED, purchase.getSku());
			}
		});
	}

	@Override
	public ArrayList<String> fetchProductIdList() {
		return mProductIds;
	}

	@Override
	public ProductInfo getProductInfo(String productId) {
		// Null until the startup inventory query has succeeded, and null for an id the store
		// returned no details for.
		SkuDetails details = mInventory == null ? null : mInventory.getSkuDetails(productId);
		if (details == null)
			return null;
		return new ProductInfo(details.getTitle(), details.getDescription(), details.getPrice());
	}

	@Override
	public void purchase_product(String productId) {
		if (mHelper == null) {
			mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_TRANSACTION_FAILED, productId);
			return;
		}
		mPendingProductId = productId;
		Intent intent = new Intent(getMainActivity(), IAP_GP_PurchaseActivity.class);
		intent.putExtra("product_id", productId);
		intent.putExtra("product_type", IabHelper.ITEM_TYPE_INAPP);
		// The product id also serves as the developer payload of the purchase.
		intent.putExtra("purchase_payload", productId);
		getMainActivity().startActivity(intent);
	}

	/** Each owned non-consumable needs restoring; the restore then ends in success or failure. */
	@Override
	public void restore_products() {
		if (mHelper == null) {
			mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_RESTORE_FAILED);
			return;
		}
		// Without details and with no id list, this query only fetches what the user owns.
		mHelper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isFailure()) {
					mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_RESTORE_FAILED);
					return;
				}
				for (Purchase p : inv.getAllPurchases())
					if (!mConsumables.contains(p.getSku()))
						mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_PRODUCT_NEED_RESTORE, p.getSku());
				// Sent after all NEED_RESTORE events, and also when nothing is owned.
				mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_RESTORE_SUCCESS);
			}
		});
	}

	@Override
	public void onDispose() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		// Clearing the static reference makes getCurInstance return null after disposal.
		sCurInstance = null;
	}
}
