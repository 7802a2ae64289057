/*
 * Shows a banner ad from the AdViewLayout SDK in a holder view placed over the activity at a
 * stored x,y. createAdview builds the ad and its holder and applies the mAdHidden flag, so a hide
 * made before creation is kept. remove drops both views, and show or reload rebuild them. The
 * SDK's onDisplayAd callback is forwarded to AIR as a banner-received status event.
 */
package com.talmedor.ane.extensions.ads;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.galribex.AdViewInterface;
import com.galribex.AdViewLayout;
import com.galribex.AdViewTargeting;
import com.talmedor.ane.ANEUtils;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.ExtModel;

public class Banner_Adview implements IBanner, AdViewInterface {
	private ExtModel mExt;
	private RelativeLayout mAdHolder = null;
	private AdViewLayout mAdView = null;
	/**
	 * Starts true, so a newly created banner stays invisible until show is called.
	 */
	private boolean mAdHidden = true;
	/**
	 * The position is kept across remove and reload; createAdview and show place the ad here.
	 */
	private int mAdX;
	private int mAdY;
	
	public Banner_Adview(ExtModel ext) {
		mExt = ext;
		mAdY = 0;
		mAdX = 0;
		
		createAdview();
	}
	
	private void createAdview() {
		boolean isDebug = mExt.readBooleanConfig(TalmedorEnum.CONFIG_KEY_IS_DEBUG_MODE);
		// Debug mode switches the SDK's static settings to fetch its config every time and run in
		// test mode.
		if (isDebug) {
			AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
			AdViewTargeting.setRunMode(AdViewTargeting.RunMode.TEST);
		}
		
		String adkey = mExt.readStringConfig(TalmedorEnum.CONFIG_KEY_ADS_BANNER_KEY1);
		mAdView = new AdViewLayout(mExt.getActivity(), adkey);
		mAdView.setAdViewInterface(this);
		
		// The holder takes the ad's own size.
		mAdHolder = ANEUtils.addView(mExt.getActivity(), mAdView, mAdX, mAdY,
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if (mAdHidden)
			mAdHolder.setVisibility(View.INVISIBLE);
		else
			mAdHolder.setVisibility(View.VISIBLE);
	}

	@Override
	public void show() {
		mAdHidden = false;
		// Only mAdView is checked here. remove clears it together with the holder, so a removed
		// banner is rebuilt here before it is made visible.
		if (null == mAdView)
			createAdview();
		
		mAdHolder.setVisibility(View.VISIBLE);
		// Uses the ad's current width and height, which may still be 0 before layout.
		ANEUtils.positionAndResizeView(mAdView, new Rect(mAdX, mAdY, mAdX
				+ mAdView.getWidth(), mAdY + mAdView.getHeight()));
	}

	@Override
	public void hide() {
		// After remove there is no holder; the next show rebuilds it.
		if (mAdHolder != null)
			mAdHolder.setVisibility(View.INVISIBLE);
		mAdHidden = true;
	}

	@Override
	public void reload() {
		// Tears down any existing ad first, so two holders never stay on screen.
		if (mAdView != null)
			remove();

		createAdview();
	}

	@Override
	public void remove() {
		if (mAdView != null) {
			mAdView = null;
		}

		if (mAdHolder != null) {
			mAdHolder.removeAllViews();
			ANEUtils.removeView(mExt.getActivity(), mAdHolder);
			mAdHolder = null;
		}
	}

	@Override
	public void setPositionAlpha(int x, int y, float alpha) {
		mAdX = x;
		mAdY = y;

		if (null != mAdView)
			ANEUtils.positionAndResizeView(mAdView, new Rect(mAdX, mAdY, mAdX
				+ mAdView.getWidth(), mAdY + mAdView.getHeight()));
	}

	@Override
	public Rect getRect() {
		Rect rc = new Rect();

		if (null != mAdView) {
			int l = mAdView.getLeft();
			int r = mAdView.getRight();
			int t = mAdView.getTop();
			int b = mAdView.getBottom();
			float density = mExt.getActivity().getResources().getDisplayMetrics().density;

			// Fall back to a 320x50 dp banner size when the view is not laid out yet
			if ((r - l) > 0 && (b - t) > 0)
				rc.set(l, t, r, b);
			else
				rc.set(0, 0, Math.round(320 * density), Math.round(50 * density));
		}

		Log.i("Ads Banner", "getRect: width=" + rc.width() + "    height=" + rc.height());
		return rc;
	}

	@Override
	public void onClickAd() {
	}

	@Override
	public void onClosedAd() {
	}

	@Override
	public void onDisplayAd() {
		mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_BANNER_RECEIVED);
	}
}
