/*
 * Interstitial ad contract: load and show commands, a readiness check and result callbacks.
 */
package com.talmedor.ane.extensions.ads;

public interface IInterstitial {
	void load();
	void show();
	boolean isReady();

	void onReady();
	void onDismissed();
	void onFailed();
}
