/*
 * Wraps an AdMob InterstitialAd in the InterstitialAdapter contract. Every load requests a new ad.
 * show only displays the ad when the SDK reports it ready. The SDK's received, failed and
 * dismissed callbacks are forwarded to the IInterstitial given at construction.
 */
package com.talmedor.ane.extensions.ads.interstitalAdapters;

import android.app.Activity;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.talmedor.ane.extensions.ads.IInterstitial;

public class InstlAdapter_Admob extends InterstitialAdapter implements AdListener {
	private InterstitialAd mIntstl;
	public InstlAdapter_Admob(Activity act, IInterstitial inf) {
		super(act, inf);
	}
	/**
	 * Matches only type code 10.
	 */
	public boolean isMyType(int type) {
		return (10 == type);
	}
	
	public void load(String key1, String key2, boolean isTest) {
		Log.i("Interstitial", "Loading admob interstitial");
		// The ad and its listener are built on the first load only, so later calls reuse that
		// call's key1 and ignore new keys.
		if (mIntstl == null) {
			mIntstl = new InterstitialAd(mAct, key1);
			mIntstl.setAdListener(this);
		}
		AdRequest adRequest = new AdRequest();
		if (isTest) {
			adRequest.addTestDevice("49EF032BDB2D20B8B3F4B2E47D2DF40C");
		}
		mIntstl.loadAd(adRequest);
	}
	
	public void show() {
		if (mIntstl!=null && mIntstl.isReady()) {
			mIntstl.show();
		}
	}
	
	@Override
	public boolean isReady() {
		boolean ret = false;
		if (mIntstl != null) {
			ret = mIntstl.isReady();
		}
		return ret;
	}
	@Override
	public void onDismissScreen(Ad ad) {
		mInf.onDismissed();
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		mInf.onFailed();
	}
	@Override
	public void onLeaveApplication(Ad ad) {
		
	}
	@Override
	public void onPresentScreen(Ad ad) {
	}
	@Override
	public void onReceiveAd(Ad ad) {
		mInf.onReady();
	}
	
}
