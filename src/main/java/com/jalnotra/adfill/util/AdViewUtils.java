package com.jalnotra.adfill.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.jalnotra.adfill.ad.KyAdBaseView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ad server's URLs and the device facts that an ad request carries.
 */
public class AdViewUtils {

	/** The ad server's address, the one setting that points the ads at a server. */
	public static final String adServer = System.getProperty("adfill.server", "http://localhost:18510");
	/**
	 * Built once when the class loads, so -Dadfill.server must be set before the class is first
	 * used.
	 */
	public static final String adRequestUrl = adServer + "/agent/request";
	public static final String adClickUrl = adServer + "/agent/click";
	public static final String adDisplayUrl = adServer + "/agent/display";

	public static boolean isConnectInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.inKeyguardRestrictedInputMode();
	}

	/**
	 * Fetches the URL whole, so the stream can be read on any thread; null for a null URL or a
	 * failed fetch.
	 */
	public static InputStream getInputStream(Context context, String url) {
		// A null URL returns null without touching the network.
		if (url == null)
			return null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status but 200 gives null, the same as a failed fetch.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			// The body is read whole and the connection's stream closed here, so reading the
			// returned stream needs no network.
			byte[] body = KyAdBaseView.input2byte(is);
			is.close();
			return new ByteArrayInputStream(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Drops the braces of each part that the regex matches and shows that part in matchColor; the
	 * rest keeps defaultColor, or the view's own colour when it is null.
	 */
	public static CharSequence changeTextColorCateg(String text, String regex, String defaultColor, int matchColor) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Matcher m = Pattern.compile(regex).matcher(text);
		int last = 0;
		while (m.find()) {
			// With text "a {b} c" and regex "\\{(.*?)\\}" the result is "a b c", with b in
			// matchColor. Group 1 is the part kept, so the regex needs a group.
			sb.append(text, last, m.start());
			int start = sb.length();
			sb.append(m.group(1));
			sb.setSpan(new ForegroundColorSpan(matchColor), start, sb.length(), 0);
			last = m.end();
		}
		sb.append(text.substring(last));
		// defaultColor must be a form Color.parseColor reads, such as "#333333"; anything else
		// throws IllegalArgumentException.
		if (defaultColor != null)
			sb.setSpan(new ForegroundColorSpan(Color.parseColor(defaultColor)), 0, sb.length(), 0);
		return sb;
	}

	/** The last known position as { longitude, latitude }, or null when there is none. */
	public static String[] getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only the network provider is asked; without location permission the
			// SecurityException is caught and null is returned.
			Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null)
				return new String[] { String.valueOf(loc.getLongitude()), String.valueOf(loc.getLatitude()) };
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	/** The IMEI where the app may read it, else the Android id. */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone-state permission getDeviceId throws; the catch falls through to the
			// Android id.
			String imei = tm.getDeviceId();
			if (imei != null)
				return imei;
		} catch (Exception e) {
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The name of the network operator that serves the device. */
	public static String getServicesPro(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// "" when the device has no telephony service.
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	public static String getDevType() {
		return Build.MODEL;
	}

	public static String getDevName() {
		return Build.MANUFACTURER;
	}

	/** "wifi", "mobile", or "none" without a connection. */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** How many ad requests this device has made, this one included. */
	public static int getDevUse(Context context) {
		SharedPreferences sp = context.getSharedPreferences("adfill", Context.MODE_PRIVATE);
		// Each call counts up and saves the count, so the first call returns 1; commit writes
		// before returning.
		int use = sp.getInt("dev_use", 0) + 1;
		sp.edit().putInt("dev_use", use).commit();
		return use;
	}

	/** The screen's width and height, in pixels when inPixels is set, else in dp. */
	public static int[] getWidthAndHeight(Context context, boolean inPixels) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A 1080x1920 px screen at density 3 gives 360x640 dp.
		float scale = inPixels ? 1 : dm.density;
		return new int[] { Math.round(dm.widthPixels / scale), Math.round(dm.heightPixels / scale) };
	}
}
