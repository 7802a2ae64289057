/*
 * Shows a banner ad that fetches, renders and refreshes itself on a single-thread scheduler. A
 * request task fills an AdRequestConfig, turns it into a query string and schedules an AdApplyTask
 * with it. handlerMsgs then rebuilds the child views from adsBean, using the stream and icon sizes
 * that createBitmap left in fields. It adds a close button, reports an impression and schedules
 * the next request after reFreshTime seconds. Touches on the children are routed by view id to
 * closing, click reporting and the ad's action, which opens a browser or starts DownloadService.
 * hasWindow, isFirst, scheduler and schedulerList tie the refresh cycle to window visibility.
 */
package com.jalnotra.adfill.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotra.adfill.widget.GifAdView;
import com.jalnotra.adfill.obj.AdRequestConfig;
import com.jalnotra.adfill.obj.AdsBean;
import com.jalnotra.adfill.util.AdViewUtils;
import com.galribex.DownloadService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The view is its own touch listener for every child it creates, and onTouch tells them apart by
 * the fixed ids assigned in initLayout and addCloseBtn (10001 to 10007).
 */
public class AdViewBIDView extends KyAdBaseView 
								implements View.OnTouchListener{
	/**
	 * Runs the request tasks; requestAd and AdRequestTask.run create a new one whenever it is null
	 * or terminated, which is its state after onWindowVisibilityChanged shuts it down.
	 */
	public	ScheduledExecutorService	scheduler;

	private AdRequestConfig applyAdBean					= null;			//申请广告的实例
	/**
	 * Right-hand image for ad types 1 and 2, scaled by getFinalBitmap to 4/3 by 2/3 of adHeight.
	 */
	private	Bitmap				behavBitmap				= null;
	/**
	 * Whole content of the first picture of a type 3 ad, read by createBitmap.
	 */
	public	byte[]				bitmapBuffer			= null;
	/**
	 * Width of behavBitmap, or 0 when there is none; initLayout subtracts it from the text width.
	 */
	private int					behavIconSize			= 0;
	/**
	 * Equals adHeight when an icon stream was opened and 0 otherwise; initLayout reserves 1.5
	 * times this much width for the icon.
	 */
	private int					iconSize				= 0;

	private Context				context					= null;
	private InputStream			gifIs					= null;	
	/**
	 * Seconds between refreshes. The value -1, set by the second constructor or setReFreshTime,
	 * ends the cycle because AdRequestTask returns at once for -1.
	 */
	private int					reFreshTime				= 30;
	private String				appId;
	/**
	 * AdRequestTask does nothing while this is false; it is cleared on GONE and set again on
	 * VISIBLE.
	 */
	private boolean				hasWindow				= false;
	/**
	 * While true, becoming visible again does not start a request; a ReloadTask with a nonzero
	 * delay clears it.
	 */
	private boolean				isFirst					= true;
	private long	 			rotateTime;
	public static final int		BANNER_AUTO				= 0;
	public static final int		BANNER_320X50			= 1;
	public static final int 	BANNER_480X75			= 2;
	public static final int		BANNER_728X90			= 3;

	/**
	 * Static, so every instance shares it; handlerMsgs sets it to adHeight - 1 before the text
	 * slide, e.g. 49 px for a 50 px banner.
	 */
	public static int			ANIM_OFF				= 30;
	public boolean				closeAble				= true;
	/**
	 * Passed to initApplyBean as displayType; 997 is the one value it tests for there, giving a
	 * close delay of 0 instead of 1.
	 */
	private int					at						= 998;

	/**
	 * Schedulers that have issued a request, oldest first; going GONE shuts down and removes the
	 * first entry.
	 */
	public ArrayList<ScheduledExecutorService>	schedulerList			= null;

	 /**
	  * Scheduled when there is no network: it calls requestAd with the same delay, so with
	  * reFreshTime 30 the next AdRequestTask runs 30 s after the ReloadTask does, about 60 s after
	  * the failed attempt.
	  */
	 class ReloadTask implements Runnable {
		private AdViewBIDView owner=AdViewBIDView.this;
		private int reloadTime = -1;
		
		public ReloadTask(int time){
			this.reloadTime = time;
		}
		
		public final void run() {
			owner.requestAd(reloadTime);
			// A zero delay keeps isFirst as it is.
			if (reloadTime!=0) {
				owner.isFirst = false;
			}
		}
	}

	 /**
	  * Runs one request attempt on the scheduler thread. The checks run in order: no window or a
	  * -1 delay, then no network (retry via ReloadTask), then a locked screen, for which nothing
	  * is rescheduled.
	  */
	 class AdRequestTask implements Runnable {
		private AdViewBIDView owner=AdViewBIDView.this;
		private int reloadTime = 0;
		
		public AdRequestTask(int time){
			this.reloadTime = time;
		}
		
		public final void run() {
			
			// The task may run after onWindowVisibilityChanged has shut the scheduler down, so it
			// needs a live one before scheduling anything.
			if (owner.scheduler == null || owner.scheduler.isTerminated()) {
				owner.scheduler = Executors.newScheduledThreadPool(1);
			}
			if (!owner.hasWindow || reloadTime == -1) {
				return;
			}
			if (!AdViewUtils.isConnectInternet(owner.context)) {
				int delay		= reloadTime == -1 ? 15: reloadTime;
				owner.scheduler.schedule(new ReloadTask(delay), delay,
						TimeUnit.SECONDS);
				return;
			}
			if (AdViewUtils.isScreenLocked(owner.context)) {
				return;
			}
			// Registers the scheduler so that onWindowVisibilityChanged can shut it down later.
			if (!owner.schedulerList.contains(owner.scheduler)) {
				owner.schedulerList.add(owner.scheduler);
			}
			// The config is rebuilt on every attempt so that the timestamp, network type, location
			// and slot token are current; BANNER_AUTO (0) is stored as the ad height field and 1
			// as the ad width field.
			owner.initApplyBean(at,
					BANNER_AUTO,1,KyAdBaseView.isTestMode);					
			// 向申请广告的服务器发送Request
			owner.scheduler.schedule(owner.new AdApplyTask(owner.getApplyInfoContent(
					owner.applyAdBean).replace(" ", ""),AdViewUtils.adRequestUrl), 0,
					TimeUnit.SECONDS);
		}

	}
	
	/**
	 * adSize takes one of the BANNER_* constants and is turned into pixel sizes by calcAdSize.
	 * hasWindow starts true so that the first request, scheduled with no delay, is not dropped
	 * before the view is attached.
	 */
	public AdViewBIDView(Context context,String appId,int adSize,boolean isTestMode) {
		super(context);
		this.adSize=adSize;
		calcAdSize();
		this.gifIs			= null;
		KyAdBaseView.isTestMode			= isTestMode;
		this.context			= context;
		this.appId				= appId;
		this.hasWindow			= true;
		this.isFirst			= true;
		if (schedulerList == null) {
			schedulerList = new ArrayList<ScheduledExecutorService>();
		}
		requestAd(0);
	}

	/**
	 * Uses the automatic size and keeps adType in at for initApplyBean. reFreshTime is -1, so
	 * after the first ad handlerMsgs schedules a task that returns at once and no refresh follows.
	 */
	public AdViewBIDView(Context context,String appId,int adType,boolean isTestMode,int i) {
		super(context);
		adSize=0;
		calcAdSize();
		this.gifIs		 	= null;
		this.at			= adType;
		this.reFreshTime	= -1;
		this.hasWindow		= true;
		if (schedulerList == null) {
			schedulerList	= new ArrayList<ScheduledExecutorService>();
		}
		KyAdBaseView.isTestMode			= isTestMode;
		this.context		= context;
		this.appId			= appId;
		requestAd(0);
	}

	/**
	 * Adds a square image of adHeight / 3, aligned right and centered vertically. It is added
	 * after the ad layout, so a RelativeLayout draws it on top. Its id 10006 makes onTouch report
	 * a close instead of a click.
	 */
	private void addCloseBtn(final RelativeLayout view) {
		if (!closeAble) {
			return;
		}
		ImageView closeView = new ImageView(context);
		closeView.setId(10006);
		closeView.setClickable(true);
		// The stream is closed right after the BitmapDrawable has decoded it.
		InputStream is = getClass().getResourceAsStream(
				"/com/galribex/assets/close_ad_btn.png");
		BitmapDrawable bd = new BitmapDrawable(is);
		try {
			is.close();
		} catch (IOException e) {
		}
		closeView.setOnTouchListener(this);
		closeView.setBackgroundDrawable(bd);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				adHeight / 3, adHeight / 3);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		view.addView(closeView, rllp);
	}

	/**
	 * Picks a smaller size in sp for longer text: under 10 characters gives 20, 10 to 14 gives 18,
	 * 15 to 20 gives 16, and longer gives 14; e.g. a 12-character title is shown at 18.
	 */
	private void changeTextSize(TextView title, int size) {
		if (size < 10) {
			title.setTextSize(20);
		} else if (size > 9 && size <= 14) {
			title.setTextSize(18);
		} else if (size > 14 && size <= 20) {
			title.setTextSize(16);
		} else {
			title.setTextSize(14);
		}
	}

	/**
	 * Offline, it shows a toast and reports nothing. Otherwise it sends the click report on a new
	 * thread, passing missTouch, then acts by source: for source 2, adAct 1 opens the link and
	 * adAct 2 starts DownloadService with the link, package, icon and app name; source 4 does
	 * nothing; any other source opens the link.
	 */
	private void clickEvent(int missTouch) {
		if (!AdViewUtils.isConnectInternet(context)) {
			Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(
					new UrlReportTask(getContent(adsBean,applyAdBean, adsBean.getMon_c(), missTouch),AdViewUtils.adClickUrl, false))
					.start();
			if (adsBean.getAdSource() == 2) {
				switch (adsBean.getAdAct()) {
				case 1:
					openWebBrowser(context, adsBean.getAdLink());
					break;
				case 2:
					Intent downloadIntent = new Intent();
					downloadIntent.setClass(context, DownloadService.class);
					downloadIntent.putExtra("adview_url", adsBean.getAdLink());
					downloadIntent.putExtra("package", adsBean.getdPackageName());
					downloadIntent.putExtra("appicon", adsBean.getdAppIcon());
					downloadIntent.putExtra("appname", adsBean.getdAppName());
					context.startService(downloadIntent);
					break;
				}
			} else if (adsBean.getAdSource() == 4) {
				
			} else {
				openWebBrowser(context, adsBean.getAdLink());
			}
		}
	}

	/**
	 * Casts context to Activity, so it needs an Activity context to show the popup at the window's
	 * center.
	 */
	private void createPopWindows(Context context) {
		PopupWindow pw = new PopupWindow(context);
		pw.showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Serializes the request config as a query string. Keys follow a fixed order and do not match
	 * getter names: e.g. bi carries the package name stored by setPubId and sv carries the 204
	 * stored by setResponseCode. Values are appended as they are, and the location values arrive
	 * already URL-encoded from initApplyBean.
	 */
	private String getApplyInfoContent(AdRequestConfig applyBean) {
		StringBuffer data = new StringBuffer();
		data.append("bi=").append(applyBean.getPubId()).append("&an=")
				.append(applyBean.getAppSecret()).append("&aid=")
				.append(applyBean.getAppId()).append("&sv=")
				.append(applyBean.getResponseCode()).append("&cv=")
				.append(applyBean.getClickLimit()).append("&sy=")
				.append(applyBean.getAdFormat()).append("&st=")
				.append(applyBean.getAdHeight()).append("&as=")
				.append(applyBean.getAppKey()).append("&ac=")
				.append(applyBean.getAdWidth()).append("&tm=")
				.append(applyBean.getAdType()).append("&se=")
				.append(applyBean.getDeviceToken()).append("&ti=")
				.append(applyBean.getMediaId()).append("&ud=")
				.append(applyBean.getUserAgent()).append("&to=")
				.append(applyBean.getSlotId()).append("&re=")
				.append(applyBean.getDeviceId()).append("&ro=")
				.append(applyBean.getCloseDelay()).append("&dt=")
				.append(applyBean.getDevType()).append("&db=")
				.append(applyBean.getTrackUrl()).append("&lat=")
				.append(applyBean.getAdUrl()).append("&lon=")
				.append(applyBean.getImageUrl()).append("&nt=")
				.append(applyBean.getClickUrl()).append("&src=")
				.append(applyBean.getAdSource())
				.append("&du=")
				.append(applyBean.getRetryCount());

		return data.toString();
	}

	/**
	 * Builds the report query for a click or display; agl is the ad's click or display monitor
	 * string. It stamps applyBean's media id with the current Unix seconds, the same value sent as
	 * ti, before getMd5Token reads applyBean. adl and agl are appended, URL-encoded, only when the
	 * retAdBean flag for each equals 1. Any exception yields null.
	 */
	private String getContent(AdsBean adsBean,AdRequestConfig applyBean, String agl,
			int defaultClick) {
		long unixTime = System.currentTimeMillis() / 1000;
		applyBean.setMediaId(String.valueOf(unixTime));
		String content = null;
		try {
			StringBuffer content2 = new StringBuffer();		
			content2.append("adi=").append(adsBean.getIdAd())
					.append("&ai=").append(adsBean.getAdInfo()).append("&bi=")
					.append(applyBean.getPubId()).append("&sv=")
					.append(applyBean.getResponseCode())				
					.append("&st=").append(applyBean.getAdHeight())
					.append("&cv=").append(applyBean.getClickLimit())
					.append("&aid=").append(applyBean.getAppId())
					.append("&sy=").append(applyBean.getAdFormat())
					.append("&as=").append(applyBean.getAppKey())					
					.append("&tm=").append(applyBean.getAdType())
					.append("&se=").append(applyBean.getDeviceToken())
					.append("&ud=").append(applyBean.getUserAgent())
					.append("&ti=").append(unixTime).append("&to=")
					.append(getMd5Token(applyBean))
					.append("&ro=").append(applyBean.getCloseDelay())
					.append("&src=").append(adsBean.getAdSource())
					.append("&sgt=").append(retAdBean.getServerAgent())
					.append("&agt=").append(retAdBean.getAgt());
			if (retAdBean.getServerAgent() == 1) {
				content2.append("&adl=").append(URLEncoder.encode(adsBean.getAdLogLink()));
			}
			if (retAdBean.getAgt() == 1) {
				content2.append("&agl=").append(URLEncoder.encode(agl));
			}
			content = content2.toString();
		} catch (Exception e) {
			content = null;
		}
		return content;
	}

	/**
	 * Loads an image, rounds its corners with radius 10, scales it when both target sizes are
	 * nonzero, and mirrors it horizontally when isFit is set. A null URL gives null; an exception
	 * is swallowed and leaves the last bitmap that was assigned.
	 */
	private Bitmap getFinalBitmap(String urlStr, boolean isFit, int rtWidth,int rtHeight) {
		Bitmap bitmap = null;
		if (urlStr == null ) {
			bitmap = null;
		} else {
			try {
				InputStream is = AdViewUtils.getInputStream(context, urlStr);
				bitmap = getBitmap(is);
				bitmap = GifAdView.toRoundCorner(bitmap, 10);
				if (rtWidth != 0 && rtHeight != 0 && bitmap != null) {
					bitmap = Bitmap.createScaledBitmap(bitmap, rtWidth, rtHeight, false);
				}
				if (isFit && bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.postScale(-1, 1);// 水平反转
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, rtWidth, rtHeight,
							matrix, true);
				}
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * Marks a touch in the outer band as a miss: 1/16 of the width on each side and 1/6 of the
	 * height at top and bottom. For a 320x50 view, x < 20, x > 300, y < 8 or y > 41 gives 1, using
	 * integer division.
	 */
	private int isMissTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (x < getWidth() / 16 || x > getWidth() * 15 / 16
				|| y < getHeight() / 6 || y > getHeight() * 5 / 6) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Schedules an AdRequestTask after nextTime seconds; a scheduled executor runs a negative
	 * delay at once, so -1 runs immediately and then returns inside the task.
	 */
	private void requestAd(int nextTime) {
		if (scheduler == null || scheduler.isTerminated()) {
			scheduler = Executors.newScheduledThreadPool(1);
		}
		scheduler.schedule(new AdRequestTask(nextTime), nextTime,
				TimeUnit.SECONDS);
	}

	@Override
	public boolean createBitmap(Object obj) {//创建Bitmap对象
		// Nothing of the previous ad is kept: its stream and its icons' sizes are cleared first.
		gifIs = null;
		behavBitmap = null;
		behavIconSize = 0;
		iconSize = 0;
		// Type 0 opens the first of the comma-separated pictures, type 1 or 2 opens the icon and
		// possibly the right-hand image, and type 3 reads the first picture into bitmapBuffer.
		try {
			String param;
			switch (adsBean.getAdType()) {
			case 0:
				String[] imageUrls;

				if (adsBean == null || adsBean.getAdPic() == null) {
					imageUrls = null;
				} else {
					imageUrls = adsBean.getAdPic().split(",");
				}
				// Every picture name is prefixed with the image base URL, but only the first one
				// is opened.
				for (int i = 0; i < imageUrls.length; i++) {
					imageUrls[i] = adsBean.getGetImageUrl() + imageUrls[i];
				}
				gifIs = AdViewUtils.getInputStream(context, imageUrls[0]);
				break;
			case 1:
			case 2:
				param = adsBean.getAdIcon() == null	|| adsBean.getAdIcon().trim().equals("") ? null	: adsBean.getGetImageUrl() + adsBean.getAdIcon();
				gifIs = AdViewUtils.getInputStream(context, param);
			
				if (gifIs != null) {
					// A present icon reserves its width in initLayout; without one the text starts
					// at the left edge.
					iconSize = adHeight;
				}
				if ( gifIs!= null&&(adsBean.getAdBehavIcon() != null
						&& !adsBean.getAdBehavIcon().trim().equals(""))) {
					param = adsBean.getGetImageUrl()+ adsBean.getAdBehavIcon();
					// For adHeight 50 this asks for a 66x33 image: (50 << 2) / 3 = 66 and (50 <<
					// 1) / 3 = 33.
					behavBitmap = getFinalBitmap(param, false, (adHeight << 2) / 3,(adHeight << 1) / 3);
					behavIconSize = behavBitmap.getWidth();
				}
				break;
			case 3:
				if (adsBean.getAdPic() != null&& !adsBean.getAdPic().trim().equals("")) {
					param = adsBean.getAdPic();
					String[] imageUrls_B = param.split(",");
					for (int i = 0; i < imageUrls_B.length; i++) {
						imageUrls_B[i] = adsBean.getGetImageUrl()+ imageUrls_B[i];
					}
					InputStream is = AdViewUtils.getInputStream(context, imageUrls_B[0]);
					// Type 3 reports success here, before the gifIs check below.
					bitmapBuffer = input2byte(is);

					return true;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Source 2 text ads of type 1 or 2 count as ready even when no icon stream opened.
		if ((adsBean.getAdSource() == 2) && (adsBean.getAdType() == 1 || adsBean.getAdType() == 2)) {
			return true;
		}
		return gifIs != null;
	}

	@Override
	public void handlerMsgs(Message msg) {// 更新广告
		// With no ad both listeners get NO_FILL, and the views already shown stay in place because
		// they are removed only below.
		if (adsBean == null) {
			if (bannerAdListener != null) {
				bannerAdListener.onConnectFailed(this, "NO_FILL");
			}
			if (onAdViewListener != null) {
				onAdViewListener.onAdRecieveFailed(this, "NO_FILL");
			}
			return;
		}

		// Old children go first, so the new layout and the one close button do not pile up on the
		// previous ad.
		removeAllViews();
		View v = initLayout(adsBean);

		addCloseBtn(this);

		String currentStr = null;
		String subTitle = null;
		try {
			// The lookups use the ids set in initLayout; for type 0 the layout is this view, and
			// the text and right-hand image lookups give null.
			GifAdView iconImage = (GifAdView) v.findViewById(10001);
			TextView mainText = (TextView) v.findViewById(10002);
			TextView subText = (TextView) v.findViewById(10003);
			ImageView behavImage = (ImageView) v.findViewById(10004);
			switch (msg.what) {
			case 0:
				switch (adsBean.getAdType()) {
				case 0:
					currentStr = null;
					break;
				case 1:
					currentStr = adsBean.getAdTitle();
					subTitle = adsBean.getAdSubTitle();
					break;
				case 2:
					currentStr = adsBean.getAdText();
					break;
				default:
					currentStr = null;
				}
				if (gifIs != null) {
					iconImage.setGifStream(gifIs);
				}
				if (behavImage != null && behavBitmap != null) {
					behavImage.setImageBitmap(behavBitmap);
					behavImage.setOnTouchListener(this);
				}
				if (null != currentStr && mainText != null) {
					if (currentStr.length() > 0) {
						changeTextSize(mainText, currentStr.length());
						mainText.setText(AdViewUtils.changeTextColorCateg(currentStr,"\\{([^\\}]*)\\}", null, Color.RED));

						// With a subtitle, the title waits 3 s, then slides up by ANIM_OFF while
						// fading out over 300 ms; TextSwitchAnimationListener then keeps
						// alternating the two texts.
						if (subTitle != null) {
							ANIM_OFF = adHeight - 1;
							AnimationSet aniset = new AnimationSet(false);
							AlphaAnimation ala = new AlphaAnimation(1.0F, 0.0F);
							Animation trana = new TranslateAnimation(0.0F, 0.0F,0.0F, -ANIM_OFF);
							ala.setStartOffset(3000);
							ala.setDuration(300);
							trana.setDuration(300);
							trana.setStartOffset(3000);
							aniset.setAnimationListener(new TextSwitchAnimationListener(mainText,
									subText, currentStr, subTitle, 0, 0, 0));
							aniset.addAnimation(trana);
							aniset.addAnimation(ala);
							mainText.setAnimation(aniset);
							mainText.startAnimation(aniset);
						}
					}
				}
				// The next refresh is scheduled once the ad is shown and before listeners are
				// told, so a listener exception that reaches the outer catch does not stop the
				// cycle.
				requestAd(reFreshTime);
				if (bannerAdListener != null) {
					bannerAdListener.onReceivedAd(this);
				}
				if (onAdViewListener != null) {
					onAdViewListener.onAdRecieved(this);
				}
				reportImpression();
				break;
			case 1:
				currentStr = "";
				// set once the catch block has notified the listeners itself
				boolean failureReported = false;
				try {
					// String.valueOf of a null obj yields the text "null", not an empty string,
					// which is why the check below tests msg.obj itself.
					currentStr = String.valueOf(msg.obj);
					// An empty reason or a null obj becomes UNKNOW_ERROR.
					if (msg.obj == null || currentStr.equals("")) {
						currentStr = "UNKNOW_ERROR";
					}
				} catch (Exception e) {
					e.printStackTrace();
					String reason = e.toString();
					failureReported = true;
					if (bannerAdListener != null) {
						bannerAdListener.onConnectFailed(this, reason);
					}
					if (onAdViewListener != null) {
						onAdViewListener.onAdRecieveFailed(this, reason);
					}
				} finally {
					// Each failure is reported once, with the exception text when reading the
					// reason failed and with the reason otherwise.
					if (!failureReported) {
						if (bannerAdListener != null) {
							bannerAdListener.onConnectFailed(this, currentStr);
						}
						if (onAdViewListener != null) {
							onAdViewListener.onAdRecieveFailed(this, currentStr);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (bannerAdListener != null) {
				bannerAdListener.onConnectFailed(this, e.toString());
			}
			if (onAdViewListener != null) {
				onAdViewListener.onAdRecieveFailed(this, e.toString());
			}
		}
	}

	/**
	 * Fills a fresh request config. Example: for a 320x50 banner on a 1080x1920 screen, the app
	 * key is "320x50" and the device id "1080x1920". A true isTest stores ad type 1, otherwise 0.
	 */
	public void initApplyBean(int displayType, int bannerType, int appAdType,boolean isTest) {
        long unixTime=System.currentTimeMillis() / 1000;
        String[] location=AdViewUtils.getLocation(context);
		this.applyAdBean = new AdRequestConfig(); // 创建申请广告的实例
		this.applyAdBean.setAppId(this.appId);
		this.applyAdBean.setAdWidth(appAdType);
		this.applyAdBean.setAdHeight(bannerType);
		this.applyAdBean.setAdFormat(0);
		this.applyAdBean.setClickLimit(0);
		this.applyAdBean.setResponseCode(204);
		this.applyAdBean.setAppSecret(AdViewUtils.getAppName(context));
		this.applyAdBean.setPubId(context.getPackageName());
		this.applyAdBean.setUserAgent(AdViewUtils.getImei(context));
		this.applyAdBean.setDeviceToken(AdViewUtils.getServicesPro(context));
		this.applyAdBean.setMediaId(String.valueOf(unixTime));
		if (displayType == 997) {
			this.applyAdBean.setCloseDelay(0);
		} else {
			this.applyAdBean.setCloseDelay(1);
		}
		this.applyAdBean.setTrackUrl(AdViewUtils.getDevType());
		this.applyAdBean.setDevType(AdViewUtils.getDevName());
		this.applyAdBean.setAdSource(3);
		this.applyAdBean.setClickUrl(AdViewUtils.getNetType(context));
		this.applyAdBean.setRetryCount(AdViewUtils.getDevUse(context));
		// When a location is available it fills "lat" and "lon".
		if(location!=null){
			this.applyAdBean.setAdUrl(URLEncoder.encode(location[1]));
            this.applyAdBean.setImageUrl(URLEncoder.encode(location[0]));
		}
		if (!isTest) {
			this.applyAdBean.setAdType(0);
		} else {
			this.applyAdBean.setAdType(1);
		}

		String appKey = adWidth + "x" + adHeight;
		this.applyAdBean.setAppKey(appKey);

		int[] screenSize = AdViewUtils.getWidthAndHeight(context, true);
		String deviceId = screenSize[0] + "x" + screenSize[1];
		this.applyAdBean.setDeviceId(deviceId);

		// The slot token is set last, after every other field, and is passed the filled bean.
		this.applyAdBean.setSlotId(super.getMd5Token(this.applyAdBean));
	}

	/**
	 * Lays out the ad and returns the view that holds its children, or null for an unknown type.
	 * Text width example: adWidth 320 with a 50 px icon and a 66 px right image leaves 320 - 75 -
	 * 66 = 179 px; a result of 0 or less falls back to WRAP_CONTENT.
	 */
	public  View initLayout(Object obj) {
		View v = null;
		AdsBean dadsbean = (AdsBean) obj;
		if (dadsbean == null) {
			v = null;
		} else {
			// Clears the previous ad's background before a new one is chosen below.
			this.setBackgroundDrawable(null);
			int mainTextViewWidth = adWidth - (int) (iconSize * 1.5) - behavIconSize;
			if (mainTextViewWidth <= 0) {
				mainTextViewWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			LayoutParams mainParams = new LayoutParams(mainTextViewWidth,RelativeLayout.LayoutParams.MATCH_PARENT);
			LayoutParams subParams = new LayoutParams(mainTextViewWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
			LayoutParams behavParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			LayoutParams packageParams = new LayoutParams(this.adWidth,this.adHeight);
			LayoutParams banParams = new LayoutParams(this.adWidth,this.adHeight);

			GifAdView iconImage = new GifAdView(context);
			TextView mainText = new TextView(context);
			TextView subText = new TextView(context);
			ImageView behavImage = new ImageView(context);
			v = new RelativeLayout(context);
			banParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			packageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			iconImage.setId(10001);
			mainText.setId(10002);
			subText.setId(10003);
			behavImage.setId(10004);
			v.setId(10005);
			this.setId(10007);

			// The subtitle view is hidden and never added to a layout; the subtitle is shown by
			// swapping the text of mainText.
			subText.setVisibility(View.GONE);
			mainText.setTextSize(16);
			subText.setTextSize(14); 
			mainText.setMaxLines(2);
			subText.setMaxLines(2);
			
			mainText.setEllipsize(TextUtils.TruncateAt.END);
			subText.setEllipsize(TextUtils.TruncateAt.END);
			
			if (dadsbean.getAdTextColor()!=null&&!dadsbean.getAdTextColor().equals("")) {
				// Color.parseColor throws on a string it cannot parse; in handlerMsgs the outer
				// catch reports that as a failure.
				mainText.setTextColor(Color.parseColor(dadsbean.getAdTextColor()));
				subText.setTextColor(Color.parseColor(dadsbean.getAdTextColor()));
			}
			iconImage.setScaleType(GifAdView.ScaleType.COVER);
			switch (dadsbean.getAdType()) {
			case 0:
				// Type 0 puts one image over the whole banner directly in this view, so this view
				// is returned.
				iconImage.setViewSize(this.adWidth,this.adHeight);
				iconImage.setImageSize(this.adWidth,this.adHeight);
				this.addView(iconImage, banParams);
				if (dadsbean.getAdBgColor()!=null&&!dadsbean.getAdBgColor().equals("")) {
					this.setBackgroundColor(Color.parseColor(dadsbean.getAdBgColor()));
				}
				v = this;
				iconImage.setOnTouchListener(this);
				break;
			case 1:
			case 2:
				// The icon is adHeight - 4 square with 2 px margins, so it fits inside the banner
				// height.
				LayoutParams iconParams = new LayoutParams(adHeight - 4,adHeight - 4);
				iconImage.setViewSize(adHeight - 4,adHeight - 4);
				iconImage.setImageSize(adHeight - 4,adHeight - 4);	
				// With no background color, types 1 and 2 get a dark-gray vertical gradient, and
				// text without a color becomes white.
				if (dadsbean.getAdBgColor()==null||dadsbean.getAdBgColor().equals("")) {
					this.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.DKGRAY, Color.GRAY, Color.DKGRAY }));
				}
				if (dadsbean.getAdTextColor()==null||dadsbean.getAdTextColor().equals("")) {
					mainText.setTextColor(Color.parseColor("#ffffff"));
					subText.setTextColor(Color.parseColor("#ffffff"));
				}			
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				iconParams.setMargins(2, 2, 0, 2);
				// Without an icon stream the text is aligned left rather than placed beside the
				// icon.
				if (gifIs != null) {
					mainParams.addRule(RelativeLayout.RIGHT_OF,iconImage.getId());
				} else {
					mainParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				mainParams.setMargins(adWidth / 24, 0, 0, 0);
				mainText.setGravity(Gravity.CENTER_VERTICAL);
				((RelativeLayout) v).addView(iconImage, iconParams);
				((RelativeLayout) v).addView(mainText, mainParams);
				this.addView(v, packageParams);
	
				behavParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				behavParams.addRule(RelativeLayout.CENTER_VERTICAL);
				
				((RelativeLayout) v).addView(behavImage, behavParams);
				if (dadsbean.getAdBgColor()!=null&&!dadsbean.getAdBgColor().equals("")) {
					((RelativeLayout) v).setBackgroundColor(Color.parseColor(dadsbean.getAdBgColor()));
				}
				v.setOnTouchListener(this);
				break;
			default:
				v = null;
				break;
			}
		}
		return v;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Caps the measured size at the ad's pixel size when it is known and otherwise keeps the
		// parent's specs.
		widthMeasureSpec = adWidth > 0 ? MeasureSpec.makeMeasureSpec(adWidth,MeasureSpec.AT_MOST) : widthMeasureSpec;
		heightMeasureSpec = adHeight > 0 ? MeasureSpec.makeMeasureSpec(adHeight,MeasureSpec.AT_MOST) : heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The close button reports only on ACTION_UP and returns before the click listener is
		// called. The right-hand image always reports a non-miss, and any other view checks the
		// edge band with isMissTouch.
		switch (v.getId()) {
		case 10006:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (onAdViewListener != null) {
					onAdViewListener.onAdClosedAd(this);
				}
			}
			return false;
		case 10004:
			clickEvent(0);
			break;
		default:
			clickEvent(isMissTouch(event));
		}
		if (bannerAdListener != null) {
			bannerAdListener.onAdClicked(this);
		}
		return false;
	}

	/**
	 * Loops the title and subtitle through four states, re-attaching itself to each new animation
	 * set: 0 brings the subtitle in from below, 1 holds it 3.1 s and then slides it down and out,
	 * 2 brings the title in from above, and 3 holds it 3.1 s and then slides it up and out.
	 */
	final class TextSwitchAnimationListener implements Animation.AnimationListener {
		private AdViewBIDView owner=AdViewBIDView.this;
		private int offsetX;
		private int offsetY;
		private TextView textView;
		private int type;
		private String originalText;
		private String nextText;
		
		public TextSwitchAnimationListener(TextView mainText,
				TextView subText, String originalText, String nextText, int i, int j,
				int k) {
			this.textView = mainText;// 动画文字
			this.originalText = originalText;// 原始文字
			this.nextText = nextText;// 下组推广
			offsetX = 0;// 动画偏移量
			offsetY = 0;
			type = 0;
		}

		public final void onAnimationEnd(Animation animation) {
			int aniOffX = 0;
			int aniOffY = 0;
			int aniOffXnext = 0;
			int aniOffYnext = 0;
			int play = 100;
			float aniStart = 0;
			float aniEnd = 0;
			String targetText = "";
			switch (type) {
			case 0:
				aniOffX = offsetX;
				// ANIM_OFF is read at each step, so a later handlerMsgs that changes it also
				// changes the distances of a running loop.
				aniOffY = offsetY + owner.ANIM_OFF;
				aniOffXnext = offsetX;
				aniOffYnext = offsetY;
				play = 100;
				aniStart = 0.0F;
				aniEnd = 1.0F;
				type = 1;
				targetText = nextText;
				owner.changeTextSize(textView, nextText.length());
				break;

			case 1:
				aniOffX = offsetX;
				aniOffY = offsetY;
				aniOffXnext = offsetX;
				aniOffYnext = offsetY + owner.ANIM_OFF;
				play = 3100;
				aniStart = 1.0F;
				aniEnd = 0.0F;
				type = 2;
				targetText = nextText;
				owner.changeTextSize(textView, nextText.length());
				break;

			case 2:
				aniOffX = offsetX;
				aniOffY = offsetY - owner.ANIM_OFF;
				aniOffXnext = offsetX;
				aniOffYnext = offsetY;
				play = 100;
				aniStart = 0.0F;
				aniEnd = 1.0F;
				type = 3;
				targetText = originalText;
				owner.changeTextSize(textView, originalText.length());
				break;

			case 3:
				aniOffX = offsetX;
				aniOffY = offsetY;
				aniOffXnext = offsetX;
				aniOffYnext = offsetY - owner.ANIM_OFF;
				play = 3100;
				aniStart = 1.0F;
				aniEnd = 0.0F;
				type = 0;
				targetText = originalText;
				owner.changeTextSize(textView, originalText.length());
				break;

			default:
				targetText = "";
				type = 0;
				break;
			}
			textView.setText(AdViewUtils.changeTextColorCateg(targetText,
					"\\{([^\\}]*)\\}", null, Color.RED));
			// Each step is 300 ms of fading and sliding after a start offset: 100 ms when a text
			// enters and 3100 ms when it leaves.
			AnimationSet aniset = new AnimationSet(false);
			AlphaAnimation ala = new AlphaAnimation(aniStart, aniEnd);
			ala.setStartOffset(play);
			ala.setDuration(300);
			Animation trana = new TranslateAnimation(aniOffX, aniOffXnext,
					aniOffY, aniOffYnext);
			trana.setDuration(300);
			trana.setStartOffset(play);
			aniset.setAnimationListener(this);
			aniset.addAnimation(ala);
			aniset.addAnimation(trana);
			textView.setAnimation(aniset);
			textView.startAnimation(aniset);
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
		}

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Only VISIBLE and GONE change state; INVISIBLE leaves the window flag and pending tasks
		// as they are.
		if (visibility == View.VISIBLE) {
			this.hasWindow = true;
			// Showing the view again waits one refresh interval before the next request, unless
			// the first request cycle has not yet finished.
			if (!this.isFirst) {
				requestAd(this.reFreshTime);
			}
		} else if (visibility == View.GONE) {
			this.hasWindow = false;
			// Shuts down the oldest registered scheduler, which cancels its pending tasks, then
			// points scheduler at the next entry or null so the next requestAd creates a new one.
			if (!this.schedulerList.isEmpty()) {
				scheduler = this.schedulerList.get(0);
				if (scheduler != null) {
					scheduler.shutdownNow();
				}
				this.schedulerList.remove(0);

				if (!this.schedulerList.isEmpty()) {
					scheduler = this.schedulerList.get(0);
				} else {
					scheduler = null;
				}
			}
		}
	}


	/**
	 * Tells the listener the ad is shown, starts an ImpressionReportTask for source 2, and sends
	 * the display report for every source, using the display monitor string as agl.
	 */
	public void reportImpression() {
		if (adsBean == null) {
			return;
		}
		if (onAdViewListener != null) {
			onAdViewListener.onAdDisplayAd(this);
		}
		if (adsBean.getAdSource() == 2) {
			(new Thread(new ImpressionReportTask(this))).start();
		} else if(adsBean.getAdSource() == 4){
			
		}		
		(new Thread(new UrlReportTask(getContent(adsBean,applyAdBean, adsBean.getMon_s(), 0), AdViewUtils.adDisplayUrl,false)))
				.start();
	}
	/**
	 * Clamps the interval in seconds: 0 to 14 and anything below -1 become 15, while -1, which
	 * stops refreshing, and values of 15 or more are kept; e.g. 5 becomes 15 and 60 stays 60.
	 */
	public void setReFreshTime(int time) {
		if (time >= 0 && time < 15) {
			time = 15;
		}
		if (time < -1) {
			time = 15;
		}
		this.reFreshTime = time;
	}
	
	/**
	 * Takes effect at the next render, when addCloseBtn reads closeAble.
	 */
	public void setShowCloseBtn(boolean show) {
		this.closeAble = show;
	}
}
