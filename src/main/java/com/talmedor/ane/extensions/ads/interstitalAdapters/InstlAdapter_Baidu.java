/*
 * Adapts the Baidu mobads InterstitialAd to InterstitialAdapter. The first load sets the app sid
 * and secret on AdView and creates one ad with this class as its listener. Every load asks that ad
 * for a new ad, and the ready, failed and dismissed events are passed on to the IInterstitial.
 */
package com.talmedor.ane.extensions.ads.interstitalAdapters;

import android.app.Activity;

import com.baidu.mobads.AdView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.talmedor.ane.extensions.ads.IInterstitial;

public class InstlAdapter_Baidu extends InterstitialAdapter implements InterstitialAdListener {
	private InterstitialAd mInstl = null;
	
	public InstlAdapter_Baidu(Activity act, IInterstitial inf) {
		super(act, inf);
	}
	
	public boolean isMyType(int type) {
		return (23 == type);
	}
	
	@Override
	public void load(String key1, String key2, boolean isTest) {
		// Credentials are set only when the ad is first created, so keys passed on later loads
		// have no effect. Test mode uses the literal "debug" for both.
		if (null == mInstl) {
			if (isTest) {
				AdView.setAppSid(mAct, "debug");
				AdView.setAppSec(mAct, "debug");
			} else {
				AdView.setAppSid(mAct, key1);
				AdView.setAppSec(mAct, key2);
			}
			mInstl = new InterstitialAd(mAct);
			mInstl.setListener(this);
		}
		mInstl.loadAd();
	}
	
	@Override
	public void show() {
		if (mInstl != null && mInstl.isAdReady()) {
			mInstl.showAd(mAct);
		}
	}

	@Override
	public boolean isReady() {
		boolean ret = false;
		if (mInstl != null) {
			ret = mInstl.isAdReady();
		}
		return ret;
	}


	@Override
	public void onAdClick(InterstitialAd ad) {
		
	}
	@Override
	public void onAdDismissed() {
		mInf.onDismissed();
	}
	@Override
	public void onAdFailed(String reason) {
		mInf.onFailed();
	}
	@Override
	public void onAdPresent() {
		
	}
	@Override
	public void onAdReady() {
		mInf.onReady();
	}
	
}
