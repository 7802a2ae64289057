/*
 * Static helpers for an Adobe AIR extension on Android: placing views over the activity content,
 * reading manifest meta-data, reading keys from a Config.plist asset and storing strings in
 * SharedPreferences. The manifest info and the parsed plist live in static fields, so each loads
 * once per process. The plist is parsed on the first readConfig or readArrayConfig call.
 */
package com.talmedor.ane;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ANEUtils {

	private static MSPlistHandler _plistHandler = null;
	private static ApplicationInfo _appliInfo = null;
	private static String PERSISTENT_KEY = "PERSISTENT_STORAGE";

	public static void positionAndResizeView(View view, Rect frame) {
		// Moves the view to frame.left and frame.top through margins. Its size comes from its
		// current layout params, which must exist. frame's right and bottom are not used.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				view.getLayoutParams().width, view.getLayoutParams().height);
		params.setMargins(frame.left, frame.top, 0, 0);
		view.setLayoutParams(params);
	}

	public static RelativeLayout addView(Activity activity, View view, int x,
			int y, int width, int height) {
		// Each call stacks a new full-screen RelativeLayout over the content and returns it.
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		activity.addContentView(relativeLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams relativeLayoutparams;
		relativeLayoutparams = new RelativeLayout.LayoutParams(width, height);
		relativeLayoutparams.setMargins(x, y, 0, 0);
		relativeLayout.addView(view, relativeLayoutparams);

		return relativeLayout;
	}

	public static void removeView(Activity activity, View view) {
		// Removes view only from the first child of the content frame.
		View content = activity.findViewById(android.R.id.content);
		ViewGroup frameLayout = (ViewGroup) ((ViewGroup) content)
				.getChildAt(0);

		frameLayout.removeView(view);
	}

	public static Bundle getMetaData(FREContext ctx) {
		// Fetched with GET_META_DATA once and kept static; metaData is null when the manifest
		// declares none.
		if (_appliInfo == null) {

			Activity activity = ctx.getActivity();

			try {
				_appliInfo = activity.getPackageManager().getApplicationInfo(
						activity.getPackageName(),
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return _appliInfo.metaData;
	}

	private static boolean parseConfig(Context context) {

		// Assigned before parsing, so after a failed parse the handler is still non-null and later
		// reads do not parse again.
		_plistHandler = new MSPlistHandler();
		boolean isSuccess = true;

		AssetManager assetManager = context.getAssets();

		// try-with-resources closes the stream on every path.
		try (InputStream configIS = assetManager.open("Config.plist")) {
			if (configIS == null) {
				Log.i("Config",
						"Can not open Config.plist");
				isSuccess = false;
				return isSuccess;
			}
			SAXParserFactory factorys = SAXParserFactory.newInstance();
			SAXParser saxparser = factorys.newSAXParser();
			saxparser.parse(configIS, _plistHandler);
		} catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			isSuccess = false;
		} catch (SAXException e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

	public static Object readConfig(Context context, String key) {

		if (_plistHandler == null) {
			parseConfig(context);
		}
		return _plistHandler.valueForKey(key);
	}	
	
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> readArrayConfig(Context context, String key) {

		if (_plistHandler == null) {
			parseConfig(context);
		}
		// The value must be an ArrayList or the cast throws ClassCastException.
		return (ArrayList<Object>) _plistHandler.objectForKey(key);
	}
	
	public static String getPersistentValue(FREContext ctx, String key){
		Activity ac = ctx.getActivity();
		// PERSISTENT_KEY names the preferences file; a missing key returns null.
		SharedPreferences sp = ac.getSharedPreferences(PERSISTENT_KEY, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
	
	public static void setPersistentValue(FREContext ctx, String key, String value){
		Activity ac = ctx.getActivity();
		SharedPreferences sp = ac.getSharedPreferences(PERSISTENT_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor Ed = sp.edit();
		Ed.putString(key, value);
		// commit writes synchronously; its boolean result is ignored.
		Ed.commit();
	}
}
