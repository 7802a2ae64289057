/*
 * Wraps one auto-sized AdViewBIDView and forwards its close and display callbacks to the
 * AdViewInterface; receive and failure callbacks are dropped.
 */
package com.galribex;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnotra.adfill.ad.AdViewBIDView;
import com.jalnotra.adfill.interfaces.OnAdViewListener;

/**
 * The banner for an ad key: shows this project's own bid banner and tells the AdViewInterface when
 * it is displayed and closed.
 */
public class AdViewLayout extends RelativeLayout implements OnAdViewListener {

	/**
	 * Null until set; callbacks that arrive before then are dropped.
	 */
	private AdViewInterface adViewInterface = null;

	public AdViewLayout(Activity activity, String key) {
		super(activity);
		// Test mode is read once here, so a later setRunMode leaves existing banners as they are.
		AdViewBIDView banner = new AdViewBIDView(activity, key, AdViewBIDView.BANNER_AUTO,
				AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST);
		banner.setOnAdViewListener(this);
		addView(banner);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}

	public void onAdRecieved(View container) {
	}

	public void onAdRecieveFailed(View container, String failReason) {
	}

	public void onAdClosedAd(View container) {
		if (adViewInterface != null)
			adViewInterface.onClosedAd();
	}

	public void onAdDisplayAd(View container) {
		if (adViewInterface != null)
			adViewInterface.onDisplayAd();
	}
}
