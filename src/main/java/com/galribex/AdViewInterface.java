package com.galribex;

/**
 * What AdViewLayout tells its owner about the banner.
 */
public interface AdViewInterface {
	void onClickAd();

	/**
	 * AdViewLayout forwards the banner's close and display here, without the view.
	 */
	void onClosedAd();

	void onDisplayAd();
}
