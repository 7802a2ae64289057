package com.galribex.interstitial;

/**
 * How the interstitials run: RunMode.TEST asks the networks for test ads.
 */
public class AdInstlTargeting {

	public enum RunMode {
		NORMAL, TEST
	}

	/**
	 * Static, so the mode applies to every interstitial that asks after it is set.
	 */
	private static RunMode runMode = RunMode.NORMAL;

	public static void setRunMode(RunMode mode) {
		runMode = mode;
	}

	public static RunMode getRunMode() {
		return runMode;
	}
}
