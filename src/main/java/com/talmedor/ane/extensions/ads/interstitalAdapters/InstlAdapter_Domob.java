/*
 * Adapts DomobInterstitialAd to InterstitialAdapter. The first load picks an ad size from the
 * screen's shorter side in dp, then builds one ad from key1, key2 and that size. Ready, failed and
 * dismiss callbacks are relayed to the IInterstitial and the other callbacks do nothing. The
 * isTest flag is not used.
 */
package com.talmedor.ane.extensions.ads.interstitalAdapters;

import android.app.Activity;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;

import com.talmedor.ane.extensions.ads.IInterstitial;

public class InstlAdapter_Domob extends InterstitialAdapter implements
		DomobInterstitialAdListener {
	private DomobInterstitialAd mInstl = null;

	public InstlAdapter_Domob(Activity act, IInterstitial inf) {
		super(act, inf);
	}

	public boolean isMyType(int type) {
		return (2 == type);
	}
	
	/**
	 * Divides the display's pixel width and height by density to get dp and keeps the smaller
	 * value, so orientation does not change the result. For example, 1080x1920 px at density 3
	 * gives 360x640 dp; the minimum 360 is below 500, so the size is "300x250". At 1600x2560 px
	 * and density 2 the minimum is 800, which gives "600x500".
	 */
	private String getAdSize() {
		float density = mAct.getResources().getDisplayMetrics().density;
		int width = Math.round(mAct.getWindowManager().getDefaultDisplay().getWidth() / density);
		int height = Math.round(mAct.getWindowManager().getDefaultDisplay().getHeight() / density);
		if (width > height) width = height;
		
		String size;
		if (width >= 500) {
			size = "600x500";
		} else {
			size = "300x250";
		}
		return size;
	}

	@Override
	public void load(String key1, String key2, boolean isTest) {
		// The size is computed only once, at creation, so a later rotation or resize does not
		// change it.
		if (mInstl == null) {
			String size = getAdSize();
			mInstl = new DomobInterstitialAd(mAct, key1, key2, size);
			mInstl.setInterstitialAdListener(this);
		}
		mInstl.loadInterstitialAd();
	}

	@Override
	public void show() {
		if (mInstl != null && mInstl.isInterstitialAdReady()) {
			mInstl.showInterstitialAd(mAct);
		}
	}

	@Override
	public boolean isReady() {
		boolean ret = false;
		if (mInstl != null) {
			ret = mInstl.isInterstitialAdReady();
		}
		return ret;
	}

	@Override
	public void onInterstitialAdClicked(DomobInterstitialAd ad) {

	}

	@Override
	public void onInterstitialAdDismiss() {
		mInf.onDismissed();
	}

	@Override
	public void onInterstitialAdFailed(DomobAdManager.ErrorCode error) {
		mInf.onFailed();
	}

	@Override
	public void onInterstitialAdLeaveApplication() {

	}

	@Override
	public void onInterstitialAdPresent() {

	}

	@Override
	public void onInterstitialAdReady() {
		mInf.onReady();
	}

	@Override
	public void onLandingPageClose() {
		
	}

	@Override
	public void onLandingPageOpen() {
		
	}
}
