package com.jalnotra.adfill.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.galribex.interstitial.gif.HashUtil;
import com.jalnotra.adfill.interfaces.OnAdListener;
import com.jalnotra.adfill.interfaces.OnAdViewListener;
import com.jalnotra.adfill.obj.AdRequestConfig;
import com.jalnotra.adfill.obj.AdsBean;
import com.jalnotra.adfill.obj.RetAdBean;
import com.jalnotra.adfill.util.AdViewUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the bid ad views: asks the ad server for an ad, prepares it off the main thread with
 * createBitmap and hands the outcome to handlerMsgs on the main thread.
 */
public abstract class KyAdBaseView extends RelativeLayout {

	private static final String TAG = "AdFill";

	public static boolean isTestMode = false;
	/**
	 * Static: setting it on any view replaces it for all of them.
	 */
	protected static OnAdListener instlAdListener = null;

	protected int adSize = 0;
	protected int adWidth = 0;
	protected int adHeight = 0;
	public AdsBean adsBean = null;
	public RetAdBean retAdBean = null;
	protected OnAdListener bannerAdListener = null;
	protected OnAdViewListener onAdViewListener = null;
	protected OnAdViewListener onAdInstlListener = null;

	public KyAdBaseView(Context context) {
		super(context);
	}

	/** Prepares the ad's images; true when the ad can be shown. */
	public abstract boolean createBitmap(Object obj);

	/** what 0: an ad is ready; what 1: none, with the reason in obj. */
	public abstract void handlerMsgs(Message msg);

	public void setInstlAdListener(OnAdListener listener) {
		instlAdListener = listener;
	}

	public void setOnAdViewListener(OnAdViewListener listener) {
		onAdViewListener = listener;
	}

	/** Sets adWidth and adHeight in pixels from adSize; BANNER_AUTO takes the widest that fits the screen. */
	protected void calcAdSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int size = adSize;
		// A 1080 px wide screen at density 3 is 360 dp, below 480, so it gets 320x50, which is
		// 960x150 px.
		if (size == AdViewBIDView.BANNER_AUTO) {
			float screenDp = dm.widthPixels / dm.density;
			size = screenDp >= 728 ? AdViewBIDView.BANNER_728X90
					: screenDp >= 480 ? AdViewBIDView.BANNER_480X75 : AdViewBIDView.BANNER_320X50;
		}
		int[] dp = size == AdViewBIDView.BANNER_728X90 ? new int[] { 728, 90 }
				: size == AdViewBIDView.BANNER_480X75 ? new int[] { 480, 75 } : new int[] { 320, 50 };
		adWidth = Math.round(dp[0] * dm.density);
		adHeight = Math.round(dp[1] * dm.density);
	}

	/** The request's token, from the fields that identify the app and the moment of the request. */
	protected String getMd5Token(AdRequestConfig config) {
		// Only these three fields go in, so every request with the same config carries the same
		// token.
		return HashUtil.md5(config.getPubId() + config.getAppId() + config.getMediaId());
	}

	public static byte[] input2byte(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops at the end of the stream; closing it is left to the caller.
		for (int n; (n = is.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static Bitmap getBitmap(InputStream is) {
		return is == null ? null : BitmapFactory.decodeStream(is);
	}

	public static void openWebBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this be called with a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static String post(String url, String content) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second connect and read timeouts; a timeout reaches the caller as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(content.getBytes("UTF-8"));
		os.close();
		// For an HTTP error status getInputStream throws, so a failed post reaches the caller as
		// an exception.
		InputStream is = conn.getInputStream();
		String answer = new String(input2byte(is), "UTF-8");
		is.close();
		return answer;
	}

	/** Sets each field of the bean whose name is a key of json. */
	static <T> T fill(T bean, JSONObject json) throws Exception {
		// Only fields the bean's own class declares are filled; int fields take getInt and all
		// others getString. JSON keys with no field are ignored, and fields without a key keep
		// their defaults.
		for (Field f : bean.getClass().getDeclaredFields()) {
			if (!json.has(f.getName()))
				continue;
			f.setAccessible(true);
			f.set(bean, f.getType() == int.class ? (Object) json.getInt(f.getName()) : json.getString(f.getName()));
		}
		return bean;
	}

	/** Asks the server for an ad with the request content and hands the outcome to handlerMsgs. */
	public class AdApplyTask implements Runnable {
		private String content;
		private String url;

		public AdApplyTask(String content, String url) {
			this.content = content;
			this.url = url;
		}

		public void run() {
			// One message always reaches handlerMsgs, whether the post succeeds, brings no ad or
			// throws.
			final Message msg = new Message();
			try {
				JSONObject answer = new JSONObject(post(url, content));
				retAdBean = fill(new RetAdBean(), answer);
				JSONObject ad = answer.optJSONObject("ad");
				adsBean = ad == null ? null : fill(new AdsBean(), ad);
				// The server's "reason", or "NO_FILL" when it gives none.
				if (adsBean == null) {
					msg.what = 1;
					msg.obj = answer.optString("reason", "NO_FILL");
				} else if (createBitmap(adsBean)) {
					msg.what = 0;
				} else {
					msg.what = 1;
					msg.obj = "NO_IMAGE";
				}
			} catch (Exception e) {
				msg.what = 1;
				msg.obj = e.toString();
			}
			// handlerMsgs runs on the main thread, the only thread where Android lets views be
			// changed.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					handlerMsgs(msg);
				}
			});
		}
	}

	/** Posts a display or click report; isInstl tells an interstitial's report from a banner's. */
	public static class UrlReportTask implements Runnable {
		private String content;
		private String url;
		private boolean isInstl;

		public UrlReportTask(String content, String url, boolean isInstl) {
			this.content = content;
			this.url = url;
			this.isInstl = isInstl;
		}

		/**
		 * A failed report is only logged; it is never retried.
		 */
		public void run() {
			try {
				post(url, content);
				Log.i(TAG, (isInstl ? "interstitial" : "banner") + " report sent to " + url);
			} catch (Exception e) {
				Log.w(TAG, "report to " + url + " failed: " + e);
			}
		}
	}

	/** Sends the display monitor link (mon_s) of a source-2 ad. */
	public static class ImpressionReportTask implements Runnable {
		/**
		 * The ad is taken at construction, so a later ad on the same view does not change what is
		 * reported.
		 */
		private AdsBean adsBean;

		public ImpressionReportTask(KyAdBaseView view) {
			adsBean = view.adsBean;
		}

		public void run() {
			AdViewUtils.getInputStream(null, adsBean.getMon_s());
		}
	}
}
