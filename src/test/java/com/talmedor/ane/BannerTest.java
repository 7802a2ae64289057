/*
 * Drives the banner functions of the extension through the AIR host and checks the AdViewLayout in
 * the activity's window. banner searches the view tree for it on every call, so a reload or
 * re-creation shows up as a different instance. Visibility is read from the layout's parent, and
 * positions from its layout params. The last test checks that ads_disable survives a new host
 * start until ads_enable.
 */
package com.talmedor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galribex.AdViewLayout;

import org.junit.Test;

public class BannerTest extends AneTestBase {

	private AdViewLayout banner() {
		return find(host.activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree returning the first AdViewLayout, or null when none is
	 * attached.
	 */
	private static AdViewLayout find(View view) {
		if (view instanceof AdViewLayout)
			return (AdViewLayout) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdViewLayout found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static int visibility(AdViewLayout banner) {
		// Show and hide are observed through the banner's parent, not the banner itself.
		return ((View) banner.getParent()).getVisibility();
	}

	@Test
	public void bannerShowsAtItsPlaceAndReportsItsAd() throws Exception {
		assertCall("true", "ads_is_support");
		assertCall("null", "ads_Adwall_show");
		// The banner exists before ads_Banner_show but starts hidden.
		assertEquals(View.INVISIBLE, visibility(banner()));

		call("ads_Banner_show");
		assertEquals(View.VISIBLE, visibility(banner()));
		assertTrue(count("EXTADS banner_received") >= 1);
		assertTrue(AirHost.adServer.log.stream().anyMatch(l -> l.startsWith("/agent/display adi=gif-1")));
		assertCall("flash.geom.Rectangle { x: 0 y: 0 width: 320 height: 50 }", "ads_Banner_getRect");
	}

	@Test
	public void bannerMovesToItsPosition() throws Exception {
		call("ads_Banner_setPositionAlpha", "10", "20", "0.5");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner().getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
	}

	@Test
	public void hideReloadAndRemove() throws Exception {
		call("ads_Banner_show");
		call("ads_Banner_hide");
		assertEquals(View.INVISIBLE, visibility(banner()));

		AdViewLayout before = banner();
		call("ads_Banner_reload");
		// A reload replaces the layout with a new instance and keeps it hidden.
		assertNotSame(before, banner());
		assertEquals(View.INVISIBLE, visibility(banner()));

		call("ads_Banner_remove");
		assertNull(banner());
		// After removal the reported rectangle is all zeros, not null.
		assertCall("flash.geom.Rectangle { x: 0 y: 0 width: 0 height: 0 }", "ads_Banner_getRect");
		call("ads_Banner_hide");
		// Showing after remove creates a new banner and makes it visible.
		call("ads_Banner_show");
		assertEquals(View.VISIBLE, visibility(banner()));
	}

	@Test
	public void disableOutlivesARestartAndEnableBringsTheBannerBack() throws Exception {
		call("ads_disable");
		assertNull(banner());
		call("ads_Banner_show");
		assertNull(banner());
		// While ads are disabled, getRect and isready return null.
		assertCall("null", "ads_Banner_getRect");
		assertCall("null", "ads_Interstitial_isready");

		// A fresh host stands in for an app restart; the disable must still hold.
		host = new AirHost();
		host.start();
		call("ads_Banner_show");
		call("ads_Interstitial_load");
		// While disabled, loading the interstitial sends no interstitial events, and the banner is
		// created but stays hidden.
		assertTrue(host.events.stream().noneMatch(e -> e.startsWith("EXTADS interstitial")));
		AdViewLayout created = banner();
		assertNotNull(created);
		assertEquals(View.INVISIBLE, visibility(created));

		call("ads_enable");
		// ads_enable replaces the banner that was created while ads were disabled.
		assertNotSame(created, banner());
		call("ads_Banner_show");
		assertEquals(View.VISIBLE, visibility(banner()));
	}
}
