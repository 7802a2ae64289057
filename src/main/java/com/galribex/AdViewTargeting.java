package com.galribex;

/**
 * How the banners run: RunMode.TEST asks the server for test ads.
 */
public class AdViewTargeting {

	public enum UpdateMode {
		DEFAULT, EVERYTIME
	}

	public enum RunMode {
		NORMAL, TEST
	}

	/**
	 * Static, so a mode applies to every banner built after it is set.
	 */
	private static UpdateMode updateMode = UpdateMode.DEFAULT;
	private static RunMode runMode = RunMode.NORMAL;

	public static void setUpdateMode(UpdateMode mode) {
		updateMode = mode;
	}

	public static void setRunMode(RunMode mode) {
		runMode = mode;
	}

	public static RunMode getRunMode() {
		return runMode;
	}
}
