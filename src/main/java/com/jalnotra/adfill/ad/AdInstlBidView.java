/*
 * Requests an interstitial ad and launches the activity that shows it. Each constructor fills an
 * AdRequestConfig through initApplyBean and starts AdApplyTask on a new thread with the query
 * built by getApplyInfoContent. Results are handled in handlerMsgs: code 0 registers the
 * ClickReceiver and, for ad type 3, notifies the listeners; code 1 reports a failure. The
 * three-argument constructor passes itself to setInstlAdListener, so its onReceivedAd reports the
 * impression and starts AdInstlBidActivity. The activity's close broadcast returns through
 * ClickReceiver to onAdClicked, which tells the outer listener that the ad closed.
 */
package com.jalnotra.adfill.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.jalnotra.adfill.interfaces.OnAdListener;
import com.jalnotra.adfill.obj.AdsBean;
import com.jalnotra.adfill.obj.AdRequestConfig;
import com.jalnotra.adfill.util.AdViewUtils;

import java.io.InputStream;
import java.net.URLEncoder;

public class AdInstlBidView extends KyAdBaseView implements OnAdListener
{

	/**
	 * instlType goes into both at and initApplyBean, where 997 sets close delay 0 and any other
	 * value sets 1. Unlike the other constructor, this one does not register itself through
	 * setInstlAdListener.
	 */
	public AdInstlBidView(Context context, String appId, int instlType, boolean isDebug)
	{
		super(context);
		this.context = context;
		this.key = appId;
		at = instlType;
		initApplyBean(instlType, isDebug);
		// initApplyBean must run first, because getApplyInfoContent reads applyAdBean and would
		// throw on null.
		new Thread(new AdApplyTask(this.getApplyInfoContent(applyAdBean), AdViewUtils.adRequestUrl)).start();
	}

	public AdInstlBidView(Context context, String appId, boolean isDebug)
	{
		super(context);
		this.context = context;
		this.key = appId;
		at = 998;
		initApplyBean(at, isDebug);
		this.setInstlAdListener(this);
		new Thread(new AdApplyTask(this.getApplyInfoContent(applyAdBean), AdViewUtils.adRequestUrl)).start();
	}

	/**
	 * Each short query key maps to one getter. Values are joined without encoding here; only the
	 * location values arrive already URL-encoded by initApplyBean.
	 */
	private String getApplyInfoContent(AdRequestConfig applyInfo)
	{
		String content = "";
		content += "bi=" + applyInfo.getPubId();
		content += "&an=" + applyInfo.getAppSecret();
		content += "&aid=" + applyInfo.getAppId();
		content += "&sv=" + applyInfo.getResponseCode();
		content += "&cv=" + applyInfo.getClickLimit();
		content += "&sy=" + applyInfo.getAdFormat();
		content += "&st=" + applyInfo.getAdHeight();
		content += "&as=" + applyInfo.getAppKey();
		content += "&ac=" + applyInfo.getAdWidth();
		content += "&tm=" + applyInfo.getAdType();
		content += "&se=" + applyInfo.getDeviceToken();
		content += "&ti=" + applyInfo.getMediaId();
		content += "&ud=" + applyInfo.getUserAgent();
		content += "&to=" + applyInfo.getSlotId();
		content += "&ro=" + applyInfo.getCloseDelay();
		content += "&re=" + applyInfo.getDeviceId();
		content += "&dt=" + applyInfo.getDevType();
		content += "&db=" + applyInfo.getTrackUrl();
		content += "&lat=" + applyInfo.getAdUrl();
		content += "&lon=" + applyInfo.getImageUrl();
		content += "&nt=" + applyInfo.getClickUrl();
		content += "&src=" + applyInfo.getAdSource();
		content += "&du=" + applyInfo.getRetryCount();
		return content;
	}

	private Context context = null;
	public AdRequestConfig applyAdBean = null;
	public byte[] bitmapBuffer = null;
	private String key = null;
	private int at = 998;
	/**
	 * Static, so one receiver is shared by all instances; it keeps the bidView it was created with
	 * until onReceive clears the field.
	 */
	private static BroadcastReceiver broadcast = null;

	public static final class ClickReceiver extends BroadcastReceiver
	{

		private AdInstlBidView bidView;

		/**
		 * Leaves bidView null, so onAdClicked would receive null.
		 */
		public ClickReceiver()
		{

		}

		public ClickReceiver(AdInstlBidView bidView)
		{
			this.bidView = bidView;
		}

		@Override
		public final void onReceive(final Context context, final Intent intent)
		{

			if (intent.getAction().equals("clickadview"))
			{

				if (AdInstlBidView.instlAdListener != null)
				{
					AdInstlBidView.instlAdListener.onAdClicked(bidView);
				}
				// Unregistering and clearing the field after one click means the next
				// registerBroadcast creates a fresh receiver for its own view.
				context.unregisterReceiver(broadcast);
				broadcast = null;
			}
		}

	}

	public void registerBroadcast(AdInstlBidView bidView)
	{
		if (broadcast == null)
		{
			broadcast = new ClickReceiver(bidView);
		}
		// The filter is registered on every call, even when the receiver already existed.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("clickadview");
		context.registerReceiver(broadcast, intentFilter);
	}

	public void initApplyBean(int instlType, boolean isDebug)
	{
		// The screen size, sent later as deviceId in the form "WxH".
		int[] width_height = AdViewUtils.getWidthAndHeight(getContext(), false);
		// Seconds since the epoch; getContent replaces this with a new value each time it builds a
		// report.
		long m_timeID = System.currentTimeMillis() / 1000;
		String[] location = AdViewUtils.getLocation(context);
		applyAdBean = new AdRequestConfig();
		applyAdBean.setAppId(key);
		applyAdBean.setAdWidth(1);
		applyAdBean.setAdHeight(1);
		applyAdBean.setAdFormat(0);
		applyAdBean.setClickLimit(0);
		applyAdBean.setResponseCode(204);
		applyAdBean.setAppSecret(AdViewUtils.getAppName(context));
		applyAdBean.setPubId(context.getPackageName());
		applyAdBean.setUserAgent(AdViewUtils.getImei(context));
		applyAdBean.setDeviceToken(AdViewUtils.getServicesPro(context));
		applyAdBean.setMediaId(String.valueOf(m_timeID));

		if (instlType == 997)
		{
			applyAdBean.setCloseDelay(0);
		}
		else
		{
			applyAdBean.setCloseDelay(1);
		}

		applyAdBean.setTrackUrl(AdViewUtils.getDevType());
		applyAdBean.setDevType(AdViewUtils.getDevName());
		applyAdBean.setAdSource(3);
		applyAdBean.setClickUrl(AdViewUtils.getNetType(context));
		applyAdBean.setRetryCount(AdViewUtils.getDevUse(context));
		if (location != null)
		{
			// location[1] is sent under lat and location[0] under lon; with no location both
			// setters are skipped.
			applyAdBean.setAdUrl(URLEncoder.encode(location[1]));
			applyAdBean.setImageUrl(URLEncoder.encode(location[0]));
		}
		if (isDebug)
		{
			applyAdBean.setAdType(1);
		}
		else
		{
			applyAdBean.setAdType(0);
		}
		applyAdBean.setAppKey(adWidth + "x" + adHeight);
		// The token comes from the base class's getMd5Token over the bean as filled so far;
		// setDeviceId runs after it.
		applyAdBean.setSlotId(super.getMd5Token(applyAdBean));
		applyAdBean.setDeviceId(width_height[0] + "x" + width_height[1]);
	}

	@Override
	public boolean createBitmap(Object object)
	{
		try
		{
			// Only the first of the comma-separated pictures is fetched, prefixed with the image
			// base URL.
			if (adsBean.getAdPic() != null && !adsBean.getAdPic().trim().equals(""))
			{
				String[] adpics = adsBean.getAdPic().split(",");
				InputStream imgStream = AdViewUtils.getInputStream(context, adsBean.getGetImageUrl() + adpics[0]);
				bitmapBuffer = input2byte(imgStream);
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// For a blank picture list or an exception, the result depends on whether bitmapBuffer
		// already holds bytes from an earlier call.
		return bitmapBuffer != null;
	}

	public String getContent(AdsBean adsBean, AdRequestConfig applyAdBean, String agl)
	{
		// Builds the query used by both the display and click reports. agl carries the monitor
		// value. It also writes the new timeID into applyAdBean, and any exception yields null.
		String content;
		long timeID = System.currentTimeMillis() / 1000;
		applyAdBean.setMediaId(String.valueOf(timeID));
		try
		{
			content = "adi=" + adsBean.getIdAd();
			content += "&ai=" + adsBean.getAdInfo();
			content += "&bi=" + applyAdBean.getPubId();
			content += "&sv=" + applyAdBean.getResponseCode();
			content += "&st=" + applyAdBean.getAdHeight();
			content += "&cv=" + applyAdBean.getClickLimit();
			content += "&aid=" + applyAdBean.getAppId();
			content += "&sy=" + applyAdBean.getAdFormat();
			content += "&as=" + applyAdBean.getAppKey();
			content += "&tm=" + applyAdBean.getAdType();
			content += "&se=" + applyAdBean.getDeviceToken();
			content += "&ud=" + applyAdBean.getUserAgent();
			content += "&ti=" + timeID;
			content += "&to=" + super.getMd5Token(applyAdBean);
			content += "&ro=" + applyAdBean.getCloseDelay();
			content += "&src=" + adsBean.getAdSource();
			content += "&sgt=" + retAdBean.getServerAgent();
			content += "&agt=" + retAdBean.getAgt();
			// adl is added only when the server agent is 1 and agl only when agt is 1; both are
			// URL-encoded.
			if (retAdBean.getServerAgent() == 1)
			{
				content += "&adl=" + URLEncoder.encode(adsBean.getAdLogLink());
			}
			if (retAdBean.getAgt() == 1)
			{
				content += "&agl=" + URLEncoder.encode(agl);
			}
		}
		catch (Exception e)
		{
			content = null;
		}
		return content;
	}

	public void onConnectFailed(KyAdBaseView adView, String errorCod)
	{

	}

	public void onAdClicked(KyAdBaseView adView)
	{
		// Reached through ClickReceiver; clearing the listener makes the closed callback fire at
		// most once.
		if (onAdInstlListener != null)
		{
			onAdInstlListener.onAdClosedAd(adView);
			onAdInstlListener = null;
		}
	}

	public void onReceivedAd(KyAdBaseView adView)
	{
		// The cast requires the view passed in to be an AdInstlBidView.
		AdInstlBidView bidView = (AdInstlBidView) adView;
		bidView.reportImpression();
		Intent intent = new Intent(context, AdInstlBidActivity.class);
		intent.putExtra("retAdBean", retAdBean);
		intent.putExtra("adsBean", adsBean);
		intent.putExtra("buffer", bitmapBuffer);
		// The click monitor value goes into the query the activity sends on each ad touch.
		intent.putExtra("content", getContent(bidView.adsBean, bidView.applyAdBean, bidView.adsBean.getMon_c()));
		intent.putExtra("rationType", 998);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
	}

	@Override
	public void handlerMsgs(Message msg)
	{
		String errorCode = "";
		switch (msg.what)
		{
			case 0 :
				// Registering before notifying means the receiver exists by the time onReceivedAd
				// starts the activity. Ad types other than 3 register the receiver but notify no
				// one.
				registerBroadcast(this);
				switch (adsBean.getAdType())
				{
					case 3 :
						if (onAdInstlListener != null)
						{
							onAdInstlListener.onAdRecieved(this);
						}
						if (instlAdListener != null)
						{
							instlAdListener.onReceivedAd(this);
						}
						break;
				}
				break;
			case 1 :
				try
				{
					// An empty reason or a null error object becomes UNKNOW_ERROR.
					errorCode = String.valueOf(msg.obj);
					// String.valueOf turns a null obj into "null", so the null check on obj is
					// needed.
					if (msg.obj == null || errorCode.equals(""))
					{
						errorCode = "UNKNOW_ERROR";
					}
				}
				catch (Exception e)
				{

				}
				finally
				{
					if (bannerAdListener != null)
					{
						bannerAdListener.onConnectFailed(this, errorCode);
					}
					if (onAdInstlListener != null)
					{
						onAdInstlListener.onAdRecieveFailed(this, errorCode);
					}
				}
				break;
		}
	}

	public void reportImpression()
	{
		try
		{
			// The display callback runs before any report. Source 2 also starts
			// ImpressionReportTask, and every source posts the display report built with the
			// display monitor value.
			if (onAdInstlListener != null)
			{
				onAdInstlListener.onAdDisplayAd(this);
			}
			if (adsBean != null)
			{

				if (adsBean.getAdSource() == 2)
				{
					new Thread(new ImpressionReportTask(this)).start();
				}
				else if (adsBean.getAdSource() == 3)
				{

				}
				// The display report is sent for every source; source 2 additionally runs
				// ImpressionReportTask.
				new Thread(new UrlReportTask(getContent(adsBean, applyAdBean, adsBean.getMon_s()), AdViewUtils.adDisplayUrl, true)).start();
			}
		}
		catch (Exception e)
		{

		}
	}

}
