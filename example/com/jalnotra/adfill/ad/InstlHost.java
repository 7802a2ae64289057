/*
 * Runs the bid interstitial under Robolectric for each app id in -Dapps, with AirHost playing
 * Android. For each id it builds an AdInstlBidView in a fresh activity, with a listener that
 * prints each callback. It then lets AirHost.settle build what the view starts and takes the first
 * built component as the shown activity. Last, it taps the ad image and then the close button,
 * settling after each tap.
 */
package com.jalnotra.adfill.ad;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.jalnotra.adfill.interfaces.OnAdViewListener;
import com.talmedor.ane.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The bid interstitial's example: plays the app's part for each app id of -Dapps (separated by
 * ","). It creates an AdInstlBidView in an activity, lets AirHost play Android's part, prints what
 * opens and what it shows, then taps the ad and its close button.
 */
@RunWith(RobolectricTestRunner.class)
public class InstlHost {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AirHost.startAdServer();
		// With no -Dapps the split yields one empty string, which is skipped below, so no app
		// runs.
		for (String appId : System.getProperty("apps", "").split(",")) {
			if (appId.trim().isEmpty())
				continue;
			System.out.println("app: " + appId.trim());
			// A fresh host per id keeps components empty, so index 0 below is the first thing this
			// app's view started.
			AirHost host = new AirHost();
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			AdInstlBidView view = new AdInstlBidView(activity, appId.trim(), false);
			// The field is protected in the base view and is reachable here because this class
			// shares its package.
			view.onAdInstlListener = new OnAdViewListener() {
				public void onAdRecieved(View container) {
					System.out.println("  listener: received");
				}

				public void onAdRecieveFailed(View container, String failReason) {
					System.out.println("  listener: failed " + failReason);
				}

				public void onAdClosedAd(View container) {
					System.out.println("  listener: closed");
				}

				public void onAdDisplayAd(View container) {
					System.out.println("  listener: displayed");
				}
			};
			host.settle();
			if (host.components.isEmpty())
				continue;
			Activity shown = ((ActivityController<?>) host.components.get(0)).get();
			View image = shown.findViewById(20001);
			System.out.println("  shows: " + shown.getClass().getSimpleName() + ", ad image "
					+ image.getWidth() + "x" + image.getHeight());
			System.out.println("tap: ad");
			tap(host, image);
			System.out.println("tap: close");
			tap(host, shown.findViewById(20002));
			System.out.println("  finishing: " + shown.isFinishing());
		}
	}

	private static void tap(AirHost host, View view) {
		// For a 600x100 view the tap lands at (300, 50).
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// The up event follows only when the view took the down, as in Android's own touch
		// delivery.
		if (view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)))
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		host.settle();
	}
}
