// Stand-in for the com.google.ads interstitial SDK, which no registry serves: an ad request.
package com.google.ads;

import java.util.HashSet;

public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	HashSet<String> testDevices = new HashSet<String>();

	public AdRequest addTestDevice(String deviceId) {
		testDevices.add(deviceId);
		return this;
	}
}
