package com.galribex.interstitial;

import android.content.Context;
import android.util.Log;

import com.jalnotra.adfill.ad.KyAdBaseView;
import com.jalnotra.adfill.util.AdViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches an ad key's interstitial config from the ad server: the networks to try, in order, with
 * their keys ("rations"), its "extra" and its expiry in seconds ("expire").
 */
public class AdInstlConfigManager {

	/**
	 * Held weakly, so this manager does not keep the activity alive.
	 */
	private WeakReference<Context> context;
	private String key;
	private ArrayList<AdInstlManager.Ration> rations = new ArrayList<AdInstlManager.Ration>();
	private int nextIndex = 0;
	private JSONObject extra = null;
	private int expire = 0;

	public AdInstlConfigManager(WeakReference<Context> context, String key) {
		this.context = context;
		this.key = key;
	}

	/** Fetches the config; a failed fetch keeps the config held before. */
	public synchronized void getInternetConfig() {
		try {
			InputStream is = AdViewUtils.getInputStream(context.get(),
					AdViewUtils.adServer + "/agent/config?key=" + URLEncoder.encode(key, "UTF-8"));
			if (is == null)
				return;
			// A missing "rations" or a ration without "type" throws into the catch before any
			// field changes, so the old config stays whole.
			JSONObject config = new JSONObject(new String(KyAdBaseView.input2byte(is), "UTF-8"));
			JSONArray list = config.getJSONArray("rations");
			ArrayList<AdInstlManager.Ration> fetched = new ArrayList<AdInstlManager.Ration>();
			for (int i = 0; i < list.length(); i++) {
				AdInstlManager.Ration ration = new AdInstlManager.Ration();
				ration.type = list.getJSONObject(i).getInt("type");
				ration.key = list.getJSONObject(i).optString("key", null);
				ration.key2 = list.getJSONObject(i).optString("key2", null);
				fetched.add(ration);
			}
			// Swapped in only once the whole list has parsed; nextIndex restarts, so a new config
			// is tried from its first ration.
			rations = fetched;
			nextIndex = 0;
			// Null when the answer has no "extra"; AdInstlManager then keeps the extra it had.
			extra = config.optJSONObject("extra");
			// 0 when absent, which needUpdateConfig takes as a config that never expires.
			expire = config.optInt("expire", 0);
		} catch (Exception e) {
			Log.w("AdInstlConfigManager", "config of " + key + " failed: " + e);
		}
	}

	public JSONObject getExtra() {
		return extra;
	}

	/** The next ration in the config's order, from the first again after the last; null without any. */
	public synchronized AdInstlManager.Ration getRollover() {
		if (rations.isEmpty())
			return null;
		// With three rations, successive calls return the first, second, third, then the first
		// again.
		AdInstlManager.Ration ration = rations.get(nextIndex % rations.size());
		nextIndex++;
		return ration;
	}

	public int getConfigExpiereTimeout() {
		return expire;
	}
}
