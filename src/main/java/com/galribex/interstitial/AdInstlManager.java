package com.galribex.interstitial;

import android.app.Activity;
import android.util.Log;

import com.jalnotra.adfill.util.AdViewUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds the interstitial config of an ad key: the ration (network and keys) to try next and the
 * config's extra, refreshed on the scheduler.
 */
public class AdInstlManager {

	/** One network to try, with its keys. */
	public static class Ration {
		/**
		 * The network's number as the config gives it.
		 */
		public int type;
		public String key;
		public String key2;
	}

	/** Tells the ad server that the app runs with an ad key. */
	public static class ReportManager {
		public void appReport(String key) {
			// getInputStream reads the answer whole and logs a failed fetch itself.
			try {
				// getInputStream never uses its context, so null is accepted; only the request
				// matters, and the answer is dropped.
				AdViewUtils.getInputStream(null, AdViewUtils.adServer + "/agent/appreport?key="
						+ URLEncoder.encode(key, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Log.w("AdInstlManager", "app report failed: " + e);
			}
		}
	}

	/**
	 * Static: one config manager serves every interstitial of the process; null until assigned.
	 */
	public static AdInstlConfigManager adInstlConfigManager = null;
	public static ReportManager reportMgr = new ReportManager();

	public ScheduledExecutorService scheduler;
	public Ration nextRation = null;
	public JSONObject extra = null;

	public AdInstlManager(Activity activity, String key) {
	}

	/** True when the config that was fetched expires, so that it is fetched again at its expiry. */
	public static boolean needUpdateConfig() {
		// A null manager or an expire of 0 means no refetch.
		return adInstlConfigManager != null && adInstlConfigManager.getConfigExpiereTimeout() > 0;
	}

	/** Fetches the config again after the delay in seconds. */
	public void fetchConfigThreadedDelayed(int seconds) {
		// scheduler must be set before this is called; the fetch then runs on the scheduler's
		// thread.
		scheduler.schedule(new Runnable() {
			public void run() {
				adInstlConfigManager.getInternetConfig();
				// A config without "extra" keeps the last one.
				if (adInstlConfigManager.getExtra() != null)
					extra = adInstlConfigManager.getExtra();
			}
		}, seconds, TimeUnit.SECONDS);
	}
}
