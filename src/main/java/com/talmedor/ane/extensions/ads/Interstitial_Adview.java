/*
 * Drives interstitial ads by taking the next ad ration chosen by the AdInstlManager config and
 * handing it to whichever of three network adapters claims its type. The constructor starts a
 * background LoadConfig task that fetches the server config and sets nextRation; until that
 * succeeds, load finds no ration and fails. Adapters call back onReady, onDismissed and onFailed.
 * A failure retries load once, and only the second consecutive failure is reported to AIR;
 * readiness and dismissal are also sent as status events.
 */
package com.talmedor.ane.extensions.ads;

import android.content.Context;

import com.galribex.interstitial.AdInstlConfigManager;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.ExtModel;
import com.talmedor.ane.extensions.ads.interstitalAdapters.InstlAdapter_Admob;
import com.talmedor.ane.extensions.ads.interstitalAdapters.InstlAdapter_Baidu;
import com.talmedor.ane.extensions.ads.interstitalAdapters.InstlAdapter_Domob;
import com.talmedor.ane.extensions.ads.interstitalAdapters.InterstitialAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Interstitial_Adview implements IInterstitial {
	private ExtModel mExt;
	private InterstitialAdapter mCurrentAdapter = null;
	private ArrayList<InterstitialAdapter> mAdapters;
	private AdInstlManager mInstl;

	/**
	 * Counts consecutive failures; onReady resets it, and so does each reported failure.
	 */
	private int mFailedCount = 0;
	
	public Interstitial_Adview(ExtModel ext) {
		mExt = ext;
		
		boolean isDebug = mExt.readBooleanConfig(TalmedorEnum.CONFIG_KEY_IS_DEBUG_MODE);
		String adkey = mExt.readStringConfig(TalmedorEnum.CONFIG_KEY_ADS_INTERSTITIAL_KEY1);
		
		if (isDebug) 
			AdInstlTargeting.setRunMode(AdInstlTargeting.RunMode.TEST);
		
		// Without an ad key, mInstl and mAdapters stay null, so load fails at once and show does
		// nothing.
		if (null == adkey)
			return;
		
		mInstl = new AdInstlManager(mExt.getActivity(), adkey);
		
		loadConfig(adkey);
		
		mAdapters = new ArrayList<InterstitialAdapter>(16);		
		mAdapters.add(new InstlAdapter_Admob(mExt.getActivity(), this));
		mAdapters.add(new InstlAdapter_Baidu(mExt.getActivity(), this));
		mAdapters.add(new InstlAdapter_Domob(mExt.getActivity(), this));
	}

	// Get config data from server
	private void loadConfig(final String key) {
		// A single-thread scheduler runs the first config fetch immediately and then each retry,
		// one at a time.
		mInstl.scheduler = Executors.newScheduledThreadPool(1);
		mInstl.scheduler.schedule(new LoadConfig(
				mExt.getActivity().getApplicationContext(), key), 0,
				TimeUnit.SECONDS);
	}
	
	@Override
	public void load() {
		if (null == mInstl) {
			this.onFailed();
			return;
		}
		
		if (null != mInstl.nextRation) {
			int type = mInstl.nextRation.type;
			boolean find = false;
			// There is no break, so if several adapters claim the type, each one loads and the
			// last becomes current.
			for (InterstitialAdapter adapter:mAdapters) {
				if (adapter.isMyType(type)) {
					find = true;
					mCurrentAdapter = adapter;
					adapter.load(mInstl.nextRation.key, mInstl.nextRation.key2,
								AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST);
				}
			}
			
			if (!find)
				this.onFailed();
			
			// Moves to the config manager's rollover ration after each attempt, so the next load
			// uses that ration.
			mInstl.nextRation = AdInstlManager.adInstlConfigManager.getRollover();
		} else {
			this.onFailed();
		}
	}

	@Override
	public void show() {
		if (null == mInstl)
			return;
		
		if (null != mCurrentAdapter)
			mCurrentAdapter.show();
	}

	@Override
	public boolean isReady() {
		boolean ret = false;
		
		// False until load has chosen an adapter, and again after a dismissal clears it.
		if (null != mCurrentAdapter)
			ret = mCurrentAdapter.isReady();
		
		return ret;
	}

	@Override
	public void onReady() {
		mFailedCount = 0;
		mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_INTERSTITIAL_READY);
	}

	@Override
	public void onDismissed() {
		// Clearing the adapter makes isReady false and show a no-op until load picks a new one.
		mCurrentAdapter = null;
		mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_INTERSTITIAL_DISMISSED);
	}

	@Override
	public void onFailed() {
		mFailedCount += 1;
		// On the first failure the count is 1 and load is retried; on the second it is 2, FAILED
		// is dispatched and the count returns to 0.
		if (mFailedCount > 1) {
			mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_INTERSTITIAL_FAILED);
			mFailedCount = 0;
		} else {
			load();
		}
	}

	private class LoadConfig implements Runnable {

		Context mCtx;
		String mKey;
		
		public LoadConfig(Context ctx, String key) {
			mCtx = ctx;
			mKey = key;
		}
		
		@Override
		public void run() {
			if (null != mInstl) {
				// The config manager is static and shared; it is created once, on the first run.
				if (AdInstlManager.adInstlConfigManager == null) 
				{
					AdInstlManager.adInstlConfigManager = new AdInstlConfigManager(
							new WeakReference<Context>(mCtx), mKey);
				}

				AdInstlManager.adInstlConfigManager.getInternetConfig();
				mInstl.extra = AdInstlManager.adInstlConfigManager.getExtra();
				if (mInstl.extra == null) 
				{
					// No extras yet means the fetch has not completed, so the same task runs again
					// after 2 seconds, repeating until it does.
					mInstl.scheduler.schedule(this, 2, TimeUnit.SECONDS);
				} 
				else 
				{
					if (!AdInstlManager.needUpdateConfig()) {
						mInstl.fetchConfigThreadedDelayed(10);
					} else {
						mInstl.fetchConfigThreadedDelayed(AdInstlManager.adInstlConfigManager.getConfigExpiereTimeout());
					}

					AdInstlManager.reportMgr.appReport(mKey);
					// Setting nextRation last is what lets load start finding a ration.
					mInstl.nextRation = AdInstlManager.adInstlConfigManager.getRollover();
				}
			}
		}
	}

}
