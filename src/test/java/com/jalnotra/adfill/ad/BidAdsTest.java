/*
 * Robolectric tests of the bid banner and interstitial ad views against the ad server run by
 * AirHost. Each test starts the server, clears its request log, and builds a fresh activity.
 * banner and interstitial create a view and let the host settle pending work. The listener appends
 * each callback to heard. served filters the server log by path prefix, and form parses one logged
 * request's parameters, so tests assert on both what the view showed and what it reported.
 */
package com.jalnotra.adfill.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galribex.AdviewWebView;
import com.galribex.DownloadService;
import com.galribex.interstitial.gif.HashUtil;
import com.galribex.interstitial.gif.ImageSlicer;
import com.jalnotra.adfill.interfaces.OnAdViewListener;
import com.talmedor.ane.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class BidAdsTest {

	/**
	 * Base URL of the ad server, which expected landing and monitor URLs are built from.
	 */
	private static final String SERVER = System.getProperty("adfill.server");
	private AirHost host = new AirHost();
	private Activity activity;
	private List<String> heard = new ArrayList<String>();
	private OnAdViewListener listener = new OnAdViewListener() {
		public void onAdRecieved(View container) {
			heard.add("received");
		}

		public void onAdRecieveFailed(View container, String failReason) {
			heard.add("failed " + failReason);
		}

		public void onAdClosedAd(View container) {
			heard.add("closed");
		}

		public void onAdDisplayAd(View container) {
			heard.add("displayed");
		}
	};

	@Before
	public void start() throws Exception {
		AirHost.startAdServer();
		AirHost.adServer.log.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AdViewBIDView banner(String appId) {
		AdViewBIDView view = new AdViewBIDView(activity, appId, AdViewBIDView.BANNER_AUTO, false);
		view.setOnAdViewListener(listener);
		activity.setContentView(view);
		// Settling lets the ad request, image fetch and reports finish before assertions run.
		host.settle();
		return view;
	}

	/** A tap: the release reaches the view only when it took the press, as Android delivers them. */
	private static void touch(View view) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// ACTION_UP is sent only when the view consumed ACTION_DOWN, so a view that ignores the
		// press gets no click.
		if (view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)))
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private List<String> served(String prefix) {
		return AirHost.adServer.log.stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
	}

	private static Map<String, String> form(String line) {
		// Takes everything after the first space and splits it on '&' and on the first '='. For
		// example, "/agent/request a=1&b" gives {a=1, b=""}.
		return Stream.of(line.substring(line.indexOf(' ') + 1).split("&")).map(p -> p.split("=", 2))
				.collect(Collectors.toMap(p -> p[0], p -> p.length > 1 ? p[1] : ""));
	}

	private static ImageSlicer slicer(View gif) throws Exception {
		// Reads the private slicer field by reflection to inspect the frames the GIF view holds.
		Field slicer = gif.getClass().getDeclaredField("slicer");
		slicer.setAccessible(true);
		return (ImageSlicer) slicer.get(gif);
	}

	@Test
	public void imageBannerAnimatesReportsAndOpensItsLink() throws Exception {
		AdViewBIDView view = banner("SDK20131111banner");
		assertEquals(List.of("received", "displayed"), heard);
		assertEquals(1, served("/agent/display adi=gif-1").size());
		// 10006 is the close button id used by the last step of this test.
		assertNotNull(view.findViewById(10006));

		View gif = view.findViewById(10001);
		Bitmap first = slicer(gif).currentFrame();
		// Idling 200 ms passes one frame delay, so the view's frame runnable must have moved to
		// another frame bitmap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNotSame(first, slicer(gif).currentFrame());

		touch(gif);
		host.settle();
		assertEquals(1, served("/agent/click adi=gif-1").size());
		// The landing URL is the first intent the host recorded as opened.
		assertEquals(SERVER + "/landing/gif-1", host.opened.get(0).getDataString());

		touch(view.findViewById(10006));
		assertEquals("closed", heard.get(heard.size() - 1));
	}

	@Test
	public void requestCarriesItsTokenAndRetryCount() throws Exception {
		banner("SDK20131111banner");
		// The second banner for the same app id is the one whose request is checked; its du must
		// be "2".
		banner("SDK20131111banner");
		List<String> requests = served("/agent/request");
		Map<String, String> request = form(requests.get(requests.size() - 1));
		// The token to is the MD5 of bi, aid and ti concatenated. The display report below is
		// checked the same way.
		assertEquals(HashUtil.md5(request.get("bi") + request.get("aid") + request.get("ti")), request.get("to"));
		assertEquals("2", request.get("du"));
		assertEquals("0", request.get("st"));
		assertEquals("320x50", request.get("as"));

		Map<String, String> report = form(served("/agent/display").get(0));
		assertEquals(HashUtil.md5(report.get("bi") + report.get("aid") + report.get("ti")), report.get("to"));
	}

	@Test
	public void textAdFromSource2DownloadsAndSendsItsMonitors() throws Exception {
		AdViewBIDView view = banner("text-title");
		assertEquals("Play Galaxy now", ((TextView) view.findViewById(10002)).getText().toString());
		assertNotNull(view.findViewById(10006));
		assertEquals(1, served("/mon/show/text-1").size());
		Map<String, String> report = form(served("/agent/display").get(0));
		// Report values are URL-encoded, so the expected monitor URL is encoded with UTF-8 too.
		assertEquals(URLEncoder.encode(SERVER + "/log/text-1", "UTF-8"), report.get("adl"));
		assertNull(report.get("agl"));

		touch(view.findViewById(10005));
		host.settle();
		assertEquals(1, served("/agent/click adi=text-1").size());
		Intent download = host.opened.get(0);
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("com.example.galaxy", download.getStringExtra("package"));
		// The APK is saved under the package name in the downloads folder, and its bytes must
		// match the server's demo.apk.
		File file = new File(activity.getFilesDir(), "downloads/com.example.galaxy.apk");
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("adfill.data"), "files/demo.apk").toPath()),
				Files.readAllBytes(file.toPath()));
	}

	@Test
	public void textAdFromSource4OnlyReportsItsClick() throws Exception {
		AdViewBIDView view = banner("text-plain");
		assertEquals("Read the news", ((TextView) view.findViewById(10002)).getText().toString());
		touch(view.findViewById(10005));
		host.settle();
		assertEquals(1, served("/agent/click adi=text-2").size());
		assertEquals(URLEncoder.encode(SERVER + "/mon/click/text-2", "UTF-8"), form(served("/agent/click").get(0)).get("agl"));
		// This ad type only reports the click and must not open any intent.
		assertTrue(host.opened.isEmpty());
	}

	@Test
	public void nextTextAdDropsTheLastOnesActionIcon() throws Exception {
		AdViewBIDView view = banner("text-title");
		assertNotNull(((ImageView) view.findViewById(10004)).getDrawable());
		// the refresh, as the scheduler runs it, answered with another app id's ad
		Field appId = AdViewBIDView.class.getDeclaredField("appId");
		appId.setAccessible(true);
		appId.set(view, "text-plain");
		// Runs one request task directly on the view instead of waiting for the refresh timer.
		view.new AdRequestTask(0).run();
		host.settle();
		assertEquals("Read the news", ((TextView) view.findViewById(10002)).getText().toString());
		// 10004 is the action icon; the new ad must clear the old ad's icon.
		assertNull(((ImageView) view.findViewById(10004)).getDrawable());
	}

	@Test
	public void pictureListAdFetchesItsFirstPicture() throws Exception {
		AdViewBIDView view = banner("banner-pictures");
		// The picture-list banner keeps the raw bytes of its first picture in bitmapBuffer.
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("adfill.data"), "img/instl.png").toPath()), view.bitmapBuffer);
	}

	@Test
	public void gifTransparencyOfOneFrameLeavesTheColoursOfTheNext() throws Exception {
		// 2x1, colours red and blue; the first frame marks red (index 0) transparent, the second does not
		int[] gif = { 'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, 0x81, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF, 0, 0xFF, 0, 0, 0, 0,
				0x21, 0xF9, 4, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x04, 0x53, 0,
				0x21, 0xF9, 4, 0, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x04, 0x53, 0, 0x3B };
		byte[] data = new byte[gif.length];
		for (int i = 0; i < gif.length; i++)
			data[i] = (byte) gif[i];
		ImageSlicer frames = ImageSlicer.decode(data, 0, 0);
		assertEquals(2, frames.size());
		// Masking with 0xFFFFFF compares colour only, ignoring alpha.
		assertEquals(Color.WHITE & 0xFFFFFF, frames.currentFrame().getPixel(0, 0) & 0xFFFFFF);
		frames.nextFrame();
		// The second frame must show both of its own colours, unaffected by the first frame's
		// transparency.
		assertEquals(Color.RED, frames.currentFrame().getPixel(0, 0));
		assertEquals(Color.BLUE, frames.currentFrame().getPixel(1, 0));
	}

	@Test
	public void noFillReachesTheListeners() throws Exception {
		banner("no-such-app");
		assertEquals(List.of("failed NO_FILL"), heard);
		// A failed request must send no display report.
		assertTrue(served("/agent/display").isEmpty());
	}

	private Activity interstitial(String appId) {
		AdInstlBidView view = new AdInstlBidView(activity, appId, false);
		// The listener field is set directly.
		view.onAdInstlListener = listener;
		host.settle();
		// The first component the host started is the activity controller of the launched
		// interstitial activity.
		return ((ActivityController<?>) host.components.get(0)).get();
	}

	@Test
	public void interstitialShowsItsImageAndOpensTheLinkInTheApp() throws Exception {
		Activity shown = interstitial("SDK20131111instl");
		assertEquals(AdInstlBidActivity.class, shown.getClass());
		assertEquals(List.of("received", "displayed"), heard);
		Map<String, String> request = form(served("/agent/request").get(0));
		// Interstitial requests carry st "1", whereas the banner test expects "0".
		assertEquals("1", request.get("st"));
		Map<String, String> report = form(served("/agent/display adi=instl-1").get(0));
		assertEquals(URLEncoder.encode(SERVER + "/mon/show/instl-1", "UTF-8"), report.get("agl"));

		touch(shown.findViewById(20001));
		host.settle();
		assertEquals(1, served("/agent/click adi=instl-1").size());
		assertEquals(1, served("/mon/click/instl-1").size());
		// The web view intent is the second one opened, so index 1 is read.
		Intent web = host.opened.get(1);
		assertEquals(AdviewWebView.class.getName(), web.getComponent().getClassName());
		assertEquals(SERVER + "/landing/instl-1", web.getStringExtra("adviewurl"));

		touch(shown.findViewById(20002));
		host.settle();
		// 20002 is the close button; closing finishes the activity and appends "closed" as the
		// only new callback.
		assertTrue(shown.isFinishing());
		assertEquals(List.of("received", "displayed", "closed"), heard);
	}

	@Test
	public void gifInterstitialHoldsItsFrames() throws Exception {
		assertEquals(2, slicer(interstitial("instl-gif").findViewById(20001)).size());
	}

	@Test
	public void interstitialOfADownloadStartsTheDownload() throws Exception {
		Activity shown = interstitial("instl-download");
		touch(shown.findViewById(20001));
		host.settle();
		assertEquals(DownloadService.class.getName(), host.opened.get(1).getComponent().getClassName());
		// The file is named after the downloaded APK, demo.apk.
		assertTrue(new File(activity.getFilesDir(), "downloads/demo.apk").isFile());
		touch(shown.findViewById(20002));
		host.settle();
	}
}
