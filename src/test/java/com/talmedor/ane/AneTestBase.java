package com.talmedor.ane;

import static org.junit.Assert.assertEquals;

import com.adobe.fre.FREObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import javax.xml.parsers.SAXParserFactory;

/**
 * Starts the extension in the example's AIR host, with the ad server stand-in running, as AIR
 * would; useConfig puts another Config.plist in place before the start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AneTestBase {

	protected AirHost host = new AirHost();

	@Before
	public void startHost() throws Exception {
		AirHost.startAdServer();
		AirHost.adServer.log.clear();
		// The handler field is static; null before each start keeps an earlier test's config out.
		setConfig(null);
		host.start();
	}

	@After
	public void resetConfig() throws Exception {
		// Cleared again after each test so a restartWithConfig config cannot leak into the next
		// one.
		setConfig(null);
	}

	/** Restarts the extension with a Config.plist of these entries, written as plist XML. */
	protected void restartWithConfig(String entries) throws Exception {
		MSPlistHandler handler = new MSPlistHandler();
		// entries must be key and value pairs. MSPlistHandler keeps only values of this top dict.
		String plist = "<plist version=\"1.0\"><dict>" + entries + "</dict></plist>";
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(plist.getBytes("UTF-8")), handler);
		setConfig(handler);
		// A fresh host is started; the old one is not stopped.
		host = new AirHost();
		host.start();
	}

	private static void setConfig(MSPlistHandler handler) throws Exception {
		Field field = ANEUtils.class.getDeclaredField("_plistHandler");
		field.setAccessible(true);
		field.set(null, handler);
	}

	protected FREObject call(String name, String... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
			objects[i] = AirHost.parse(args[i]);
		return host.call(name, objects);
	}

	protected void assertCall(String expected, String name, String... args) throws Exception {
		assertEquals(expected, AirHost.describe(call(name, args)));
	}

	/**
	 * Counts exact matches only, such as "EXTADS banner_received".
	 */
	protected long count(String event) {
		return host.events.stream().filter(e -> e.equals(event)).count();
	}
}
