// Stand-in for Google Play's in-app billing helper, which can't be had here: a billing result.
package com.android.vending.billing.util;

public class IabResult {
	private int response;
	private String message;

	public IabResult(int response, String message) {
		this.response = response;
		// Real helper appends a response description.
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
