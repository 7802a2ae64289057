/*
 * Runs a Google Play purchase in its own full-screen activity that shows only a centred spinner.
 * On resume it matches the main activity's orientation, then starts the IabHelper purchase flow
 * from the intent extras using the current IAP_GooglePlay helper and listener. onActivityResult
 * hands results back to the helper, and onDestroy ends the purchase on that instance.
 */
package com.talmedor.ane.extensions.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

public class IAP_GP_PurchaseActivity extends Activity {

	/**
	 * Registers this activity on the IAP_GooglePlay instance before starting the flow. With no
	 * instance, the activity just closes.
	 */
	private void launchPurchase() {
		IAP_GooglePlay gp = IAP_GooglePlay.getCurInstance();
		if (null == gp) {
			finish();
			return;
		}
		gp.setPurchaseActivty(this);
		Bundle extra = getIntent().getExtras();
		String pId = extra.getString("product_id");
		String type = extra.getString("product_type");
		String payload = extra.getString("purchase_payload");
		// Missing extras end the purchase through the normal listener with ITEM_UNAVAILABLE, so the
		// caller always gets a result.
		if (null == pId || null == type || null == payload) {
			gp.getPurchaseFinishedListener().onIabPurchaseFinished(
					new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, ""), null);
			finish();
			return;
		}
		IabHelper iab = gp.getIabHelper();
		// handleActivityResult gets this request code back through onActivityResult.
		iab.launchPurchaseFlow(this, pId, type, 10001, gp.getPurchaseFinishedListener(), payload);
	}
	
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout layout = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(progress, params);
		setContentView(layout);
    }  
	
	protected void onResume() {
		super.onResume();
		IAP_GooglePlay gp = IAP_GooglePlay.getCurInstance();
		int ori = gp.getMainActivity().getRequestedOrientation();
		// A negative requested orientation launches the purchase at once. For example, main
		// landscape (0) against portrait here (1) sets 0 and does not launch.
		int rori = this.getRequestedOrientation();
		Log.i("Purchase Activity", "onResume, orientation = " + ori + "    requested orientation = " + this.getRequestedOrientation());
		// match the main activity's orientation first; the purchase starts on the next resume
		if (rori >= 0 &&rori != ori) {
			this.setRequestedOrientation(ori);
		} else {
			Log.i("Purchase Activity", "onResume, launchPurchase ");
			launchPurchase();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IAP_GooglePlay gp = IAP_GooglePlay.getCurInstance();
		if (null == gp) return;
			
		IabHelper iab = gp.getIabHelper();
		// Results the helper does not claim fall through to the default handling. A null helper
		// drops the result.
		if (iab != null && !iab.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// Runs whether the purchase finished, failed or never started.
		IAP_GooglePlay gp = IAP_GooglePlay.getCurInstance();
		if (gp != null) {
			gp.endPurchase();
			gp.setPurchaseActivty(null);
		}
		super.onDestroy();
	}

}
