package com.jalnotra.adfill.ad;

import android.content.Context;

import com.jalnotra.adfill.util.AdViewUtils;

/**
 * Sends the click monitor link (mon_c) of the ad that AdInstlBidActivity shows.
 */
public class ClickReportTask implements Runnable {
	private Context context;

	public ClickReportTask(Context context) {
		this.context = context;
	}

	public void run() {
		// The static ad is read when the task runs, so the report goes to whichever ad
		// AdInstlBidActivity holds at that moment.
		AdViewUtils.getInputStream(context, AdInstlBidActivity.adsBean.getMon_c());
	}
}
