// Stand-in for the Umeng analytics SDK, which no registry serves with these members: sessions and
// events are kept and logged here. The online parameters come from the properties file that the
// system property "umeng.online.config" names (see README).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean sessionActive = false;
	private static Properties onlineConfig = new Properties();

	public static void onResume(Context context) {
		sessionActive = true;
		Log.i(TAG, "session resumed");
	}

	public static void onPause(Context context) {
		if (sessionActive)
			Log.i(TAG, "session paused");
		sessionActive = false;
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.i(TAG, "event " + eventId + " " + attributes);
	}

	public static void updateOnlineConfig(Context context) {
		String path = System.getProperty("umeng.online.config");
		if (path == null)
			return;
		Properties loaded = new Properties();
		try {
			FileInputStream in = new FileInputStream(path);
			loaded.load(in);
			in.close();
			onlineConfig = loaded;
		} catch (Exception e) {
			Log.w(TAG, "online config not loaded: " + e);
		}
	}

	public static String getConfigParams(Context context, String name) {
		return onlineConfig.getProperty(name);
	}
}
