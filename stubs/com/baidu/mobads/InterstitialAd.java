// Stand-in for the com.baidu.mobads SDK, which no registry serves: loading reports ready (failed
// without the app sid); showing presents a plain placeholder, and closing it reports dismissed.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adnetwork.PlaceholderScreen;

public class InterstitialAd {
	private InterstitialAdListener listener;
	private boolean ready = false;

	public InterstitialAd(Context context) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (AdView.appSid == null || AdView.appSid.length() == 0) {
					listener.onAdFailed("no app sid");
					return;
				}
				ready = true;
				listener.onAdReady();
			}
		});
	}

	public boolean isAdReady() {
		return ready;
	}

	public void showAd(Activity activity) {
		ready = false;
		listener.onAdPresent();
		PlaceholderScreen.show(activity, "Interstitial of app " + AdView.appSid, new Runnable() {
			public void run() {
				listener.onAdDismissed();
			}
		});
	}
}
