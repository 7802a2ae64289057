// Stand-in for the cn.domob.android.ads SDK, which no registry serves: loading reports ready
// (failed without the publisher id or the placement id); showing presents a plain placeholder of
// the ad's size, and closing it reports dismissed.
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adnetwork.PlaceholderScreen;

public class DomobInterstitialAd {
	private String publisherId;
	private String placementId;
	private String size;
	private DomobInterstitialAdListener listener;
	private boolean ready = false;

	public DomobInterstitialAd(Activity activity, String publisherId, String placementId, String size) {
		this.publisherId = publisherId;
		this.placementId = placementId;
		this.size = size;
	}

	public void setInterstitialAdListener(DomobInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadInterstitialAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (publisherId == null || publisherId.length() == 0 || placementId == null || placementId.length() == 0) {
					listener.onInterstitialAdFailed(DomobAdManager.ErrorCode.INVALID_REQUEST);
					return;
				}
				ready = true;
				listener.onInterstitialAdReady();
			}
		});
	}

	public boolean isInterstitialAdReady() {
		return ready;
	}

	public void showInterstitialAd(Activity activity) {
		ready = false;
		listener.onInterstitialAdPresent();
		PlaceholderScreen.show(activity, size + " interstitial of " + publisherId, new Runnable() {
			public void run() {
				listener.onInterstitialAdDismiss();
			}
		});
	}
}
