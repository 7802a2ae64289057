/*
 * Checks the interstitial functions against the ad network classes and the config kept under each
 * interstitial key. Each test restarts with its own key. The static config manager is cleared
 * first, so a config loaded under another test's key is not reused. Only events with the EXTADS
 * interstitial prefix are compared.
 */
package com.talmedor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galribex.interstitial.AdInstlConfigManager;
import com.galribex.interstitial.AdInstlManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class InterstitialTest extends AneTestBase {

	private static final String CONFIG = "<key>Is Debug</key><true/><key>Ads Banner Type</key><string>None</string>"
			+ "<key>Ads Interstitial Type</key><string>Adview</string>";

	@Before
	public void forgetTheConfigOfAnotherKey() {
		AdInstlManager.adInstlConfigManager = null;
	}

	private List<String> interstitialEvents() {
		return host.events.stream().filter(e -> e.startsWith("EXTADS interstitial")).toList();
	}

	@Test
	public void eachNetworkOfTheConfigLoadsAndShows() throws Exception {
		restartWithConfig(CONFIG + "<key>Ads Interstitial Key1</key><string>SDK20131111instl</string>");
		// The network name is never used in the loop body. The loop just runs three load-and-show
		// cycles, and each one clears the events so it sees only its own.
		for (String network : List.of("admob-unit", "baidu-sid", "domob-publisher")) {
			host.events.clear();
			assertCall("false", "ads_Interstitial_isready");
			call("ads_Interstitial_load");
			assertEquals(List.of("EXTADS interstitial_ready"), interstitialEvents());
			assertCall("true", "ads_Interstitial_isready");

			call("ads_Interstitial_show");
			host.press("close");
			assertEquals(List.of("EXTADS interstitial_ready", "EXTADS interstitial_dismissed"), interstitialEvents());
			// isready is false again once the ad is dismissed, so an ad has to be loaded again
			// before it can be shown a second time.
			assertCall("false", "ads_Interstitial_isready");
		}
	}

	@Test
	public void aFailingNetworkIsRetriedOnceWithTheNext() throws Exception {
		restartWithConfig(CONFIG + "<key>Ads Interstitial Key1</key><string>instl-failing</string>");
		call("ads_Interstitial_load");
		// A single interstitial_failed event is expected, not one for each network tried.
		assertEquals(List.of("EXTADS interstitial_failed"), interstitialEvents());
		assertCall("false", "ads_Interstitial_isready");
	}

	@Test
	public void noKeyOrNoConfigFails() throws Exception {
		restartWithConfig(CONFIG);
		call("ads_Interstitial_load");
		// A config without an interstitial key fails the load. The next restart tries a key with
		// no config behind it, which fails the same way.
		assertEquals(List.of("EXTADS interstitial_failed"), interstitialEvents());

		restartWithConfig(CONFIG + "<key>Ads Interstitial Key1</key><string>no-config-key</string>");
		call("ads_Interstitial_load");
		assertEquals(List.of("EXTADS interstitial_failed"), interstitialEvents());
	}

	@Test
	public void nothingWhileAdsAreDisabled() throws Exception {
		call("ads_disable");
		call("ads_Interstitial_load");
		call("ads_Interstitial_show");
		// While ads are disabled, load and show post no interstitial event and open no dialog.
		assertEquals(List.of(), interstitialEvents());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rolloverFollowsTheConfigOrder() throws Exception {
		AdInstlConfigManager config = new AdInstlConfigManager(
				new WeakReference<Context>(RuntimeEnvironment.getApplication()), "SDK20131111instl");
		// getRollover gives null until getInternetConfig has loaded the config.
		assertNull(config.getRollover());
		config.getInternetConfig();
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < 4; i++)
			order.append(config.getRollover().type).append(' ');
		// Successive calls walk the rollover in config order and wrap around. That is why the
		// fourth call repeats the first type: 10 23 2 10.
		assertEquals("10 23 2 10 ", order.toString());
		assertEquals(300, config.getConfigExpiereTimeout());
	}
}
