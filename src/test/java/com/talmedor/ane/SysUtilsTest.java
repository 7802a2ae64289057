/*
 * Checks the system utility functions and the extension's startup. Initialization reaches billing,
 * sends the app report to AirHost.adServer and loads the online parameters, and disposing the
 * context drops the billing instance. The config reader and the alert and rate-me dialogs are
 * checked through Robolectric's dialog shadows. The plist handler is tested on its own, fed by a
 * plain SAX parser.
 */
package com.talmedor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talmedor.ane.extensions.iap.IAP_GooglePlay;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

public class SysUtilsTest extends AneTestBase {

	@Test
	public void initializeReachesEveryModelAndDisposeReachesThem() throws Exception {
		assertTrue(host.events.contains("EXTIAP iap_product_ready"));
		// The ad server logs each request as its path followed by its body or query. So the
		// startup app report appears as a line that starts with this path and key.
		assertTrue(AirHost.adServer.log.stream().anyMatch(l -> l.startsWith("/agent/appreport key=SDK20131111instl")));
		assertCall("\"Hello from the online config\"", "analysis_get_onlineParam", "welcome_text");
		assertNotNull(IAP_GooglePlay.getCurInstance());

		host.context.dispose();
		// After dispose, getCurInstance gives null.
		assertNull(IAP_GooglePlay.getCurInstance());
	}

	@Test
	public void supportAnswers() throws Exception {
		assertCall("true", "sysutil_is_support");
		// Game center is unsupported: gc_is_support is false, and the other gc functions answer
		// null whatever their arguments.
		assertCall("false", "gc_is_support");
		assertCall("null", "gc_user_login");
		assertCall("null", "gc_leaderboard_show");
		assertCall("null", "gc_leaderboard_commit", "board", "10");
	}

	@Test
	public void readConfig() throws Exception {
		assertCall("\"Google Play\"", "sysutil_read_config", "Publish Channel");
		assertCall("null", "sysutil_read_config", "No Such Key");
		assertCall("null", "sysutil_read_config", "Is Debug");
		// Calling with no argument, or with the literal string "null", answers null, as an unknown
		// key does.
		assertCall("null", "sysutil_read_config");
		assertCall("null", "sysutil_read_config", "null");
	}

	@Test
	public void alertDispatchesTheButtonPressed() throws Exception {
		call("sysutil_show_alert", "Save", "Keep your progress?", "Yes", "Later");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save", shadowOf(dialog).getTitle());
		assertEquals("Keep your progress?", shadowOf(dialog).getMessage());
		host.press("ok");
		// count checks exact numbers, so one press must give exactly one ok event and no cancel
		// event.
		assertEquals(1, count("EXTSYS sysutils_alert_ok"));
		assertEquals(0, count("EXTSYS sysutils_alert_cancel"));

		call("sysutil_show_alert", "Save", "Keep your progress?", "Yes", "Later");
		// A second alert closed with cancel adds exactly one cancel event.
		host.press("cancel");
		assertEquals(1, count("EXTSYS sysutils_alert_cancel"));
	}

	@Test
	public void alertAndRateNeedFourArguments() throws Exception {
		call("sysutil_show_alert", "Save", "Keep your progress?", "Yes");
		call("sysutil_rate_me", "Rate", "Please", "Yes");
		// With only three arguments, neither function shows a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateMeFallsBackToDefaultsAndOpensTheStore() throws Exception {
		// The string "null" marks a missing argument. The title and buttons fall back to Rate me
		// please, Yes and No, while the given message is kept.
		call("sysutil_rate_me", "null", "Five stars?", "null", "null");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate me please", shadowOf(dialog).getTitle());
		assertEquals("Five stars?", shadowOf(dialog).getMessage());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		host.press("ok");
		// The store intent is read as the last one opened. Its market URI carries the package id
		// com.talmedor.ane.
		Intent market = host.opened.get(host.opened.size() - 1);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.talmedor.ane", market.getDataString());
	}

	@Test
	public void rateMeOpensNothingOffGooglePlay() throws Exception {
		restartWithConfig("<key>Publish Channel</key><string>Other Store</string><key>Ads Banner Type</key><string>None</string>"
				+ "<key>Ads Interstitial Type</key><string>None</string>");
		call("sysutil_rate_me", "null", "null", "null", "null");
		// Outside Google Play, pressing ok opens nothing.
		host.press("ok");
		assertTrue(host.opened.isEmpty());
	}

	@Test
	public void plistValueTypes() throws Exception {
		MSPlistHandler handler = new MSPlistHandler();
		String plist = "<plist><dict><key>s</key><string>text</string><key>t</key><true/><key>f</key><false/>"
				+ "<key>i</key><integer>42</integer><key>a</key><array><string>x</string><integer>7</integer><true/></array>"
				+ "<key>after</key><string>last</string></dict></plist>";
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(plist.getBytes("UTF-8")), handler);

		assertEquals("text", handler.valueForKey("s"));
		// Booleans come back as Boolean objects and integers as Integer objects, not as the text
		// of their elements.
		assertEquals(Boolean.TRUE, handler.valueForKey("t"));
		assertEquals(Boolean.FALSE, handler.valueForKey("f"));
		assertEquals(42, handler.valueForKey("i"));
		// objectForKey returns the array as a list that keeps the mixed types of its elements.
		assertEquals(Arrays.asList("x", 7, true), handler.objectForKey("a"));
		// The key after the array still reads "last", which shows that closing the array does not
		// disturb the dict.
		assertEquals("last", handler.objectForKey("after"));
		assertNull(handler.valueForKey("missing"));
		// For the array key, valueForKey gives something other than a String.
		assertFalse(handler.valueForKey("a") instanceof String);
	}
}
