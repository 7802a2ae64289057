// Stand-in for the com.google.ads interstitial SDK, which no registry serves: loading reports
// ready (failed without an ad unit id); showing presents a plain placeholder, and closing it
// reports dismissed.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adnetwork.PlaceholderScreen;

public class InterstitialAd implements Ad {
	private Activity activity;
	private String adUnitId;
	private AdListener listener;
	private boolean ready = false;
	private boolean test = false;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adUnitId == null || adUnitId.length() == 0) {
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.INVALID_REQUEST);
					return;
				}
				// Any test device makes a test ad; the real SDK matches this device's id.
				test = !request.testDevices.isEmpty();
				ready = true;
				listener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		ready = false;
		listener.onPresentScreen(this);
		PlaceholderScreen.show(activity, (test ? "Test interstitial " : "Interstitial ") + adUnitId, new Runnable() {
			public void run() {
				listener.onDismissScreen(InterstitialAd.this);
			}
		});
	}
}
