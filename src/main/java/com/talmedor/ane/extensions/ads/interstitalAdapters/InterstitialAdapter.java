/*
 * Base class for interstitial adapters. It holds the host Activity used to create and show ads and
 * the IInterstitial that subclasses notify. Subclasses implement type matching, load, show and
 * readiness.
 */
package com.talmedor.ane.extensions.ads.interstitalAdapters;

import android.app.Activity;

import com.talmedor.ane.extensions.ads.IInterstitial;

public abstract class InterstitialAdapter {
	protected Activity mAct;
	protected IInterstitial mInf;
	public InterstitialAdapter(Activity act, IInterstitial inf) {
		mAct = act;
		mInf = inf;
	}
	
	abstract public boolean isMyType(int type);
	abstract public void load(String key1, String key2, boolean isTest);
	abstract public void show();
	abstract public boolean isReady();
}
