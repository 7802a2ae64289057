/*
 * Plays an AIR host for the extension under Robolectric. start loads MSExtension, binds a fresh
 * activity to its context, records status events and calls initializeANEModels. After that, call
 * and press drive the extension. Each call or press ends in settle, which runs the main looper and
 * turns started intents into Robolectric components, so work posted from background threads is
 * seen before the next step. start must run first, since it fills context and functions.
 */
package com.talmedor.ane;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

/**
 * The example: plays AIR's part under Robolectric. It loads the extension, binds an activity to its
 * context, calls initializeANEModels, then the calls of -Dcalls and prints what comes back. Android's
 * part is played too: what a call starts is started from the recorded intent, and "press,ok",
 * "press,cancel" or "press,close" is the user's tap on the dialog on top.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {

	/** The ad server stand-in, started on the setting's port unless one runs there already. */
	public static AdServer adServer = null;

	/**
	 * Status events as "code level", in the order they arrive.
	 */
	public final List<String> events = new ArrayList<String>();
	/**
	 * Each intent that settle saw started, including ones without a component, which are printed
	 * but not built.
	 */
	public final List<Intent> opened = new ArrayList<Intent>();
	/**
	 * ActivityControllers for started activities and Service instances for started services, in
	 * start order.
	 */
	public final List<Object> components = new ArrayList<Object>();
	public Activity activity;
	public FREContext context;
	private Map<String, FREFunction> functions;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		startAdServer();
		start();
		// Calls are split at ";" and each call at ",". "showAd,abc,3" calls showAd with the String
		// "abc" and the int 3, and an empty entry, such as one after a trailing ";", is skipped.
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] parts = call.trim().split(",");
			if (parts[0].isEmpty())
				continue;
			FREObject[] args = new FREObject[parts.length - 1];
			for (int i = 1; i < parts.length; i++)
				args[i - 1] = parse(parts[i].trim());
			System.out.println("call: " + call.trim());
			// press takes its button word raw from parts[1]; the parsed args go unused for it.
			if (parts[0].equals("press"))
				press(parts[1]);
			else
				System.out.println("  returns: " + describe(call(parts[0], args)));
		}
		context.dispose();
	}

	public static void startAdServer() throws Exception {
		if (adServer != null)
			return;
		try {
			adServer = new AdServer(new File(System.getProperty("adfill.data")))
					.start(URI.create(System.getProperty("adfill.server")).getPort());
		} catch (BindException e) {
			System.out.println("an ad server runs already at " + System.getProperty("adfill.server"));
		}
	}

	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREExtension extension = new MSExtension();
		// The extension is initialized before its context is made, and the listener is set before
		// initializeANEModels so that call's events are recorded.
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		context.setStatusEventListener(new FREContext.StatusEventListener() {
			public void onStatusEvent(String code, String level) {
				events.add(code + " " + level);
				System.out.println("  event: " + code + " " + level);
			}
		});
		functions = context.getFunctions();
		call("initializeANEModels");
	}

	public FREObject call(String name, FREObject... args) {
		// Comparing the latest dialog before and after the call prints only a dialog this call
		// newly showed.
		Dialog before = ShadowDialog.getLatestDialog();
		FREObject ret = functions.get(name).call(context, args);
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != before && dialog.isShowing())
			System.out.println("  shows: " + (dialog instanceof AlertDialog ? "dialog \"" + shadowOf((AlertDialog) dialog).getTitle()
					+ "\" \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"" : "full-screen " + dialog.getClass().getSimpleName()));
		return ret;
	}

	/** The user's tap on the dialog on top: "ok", "cancel", or "close" for any other dialog. */
	public void press(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (button.equals("close"))
			dialog.dismiss();
		else
			((AlertDialog) dialog).getButton(button.equals("ok") ? DialogInterface.BUTTON_POSITIVE
					: DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
	}

	/**
	 * Runs the main looper, and starts what was started, until nothing has happened for a second
	 * (background work posts its results later) or for ten seconds at most. Robolectric
	 * keeps its own clock, so the time is counted in rounds of real sleep.
	 */
	public void settle() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Each round sleeps 20 ms, so 50 quiet rounds make one second and 500 rounds make the
		// ten-second cap.
		for (int round = 0, quiet = 0; quiet < 50 && round < 500; round++) {
			// This is read before idle, because idle runs the queued tasks and would make the
			// looper look idle.
			boolean busy = !shadowOf(getMainLooper()).isIdle();
			shadowOf(getMainLooper()).idle();
			// One activity and one service are taken per round; any further ones reset quiet and
			// are taken in later rounds.
			Intent intent = app.getNextStartedActivity();
			if (intent != null)
				startActivity(intent);
			Intent service = app.getNextStartedService();
			if (service != null)
				startService(service);
			// Finishing activities are moved to destroyed so their teardown runs; the isDestroyed
			// check keeps an activity from being destroyed twice.
			for (Object c : components)
				if (c instanceof ActivityController && ((ActivityController<?>) c).get().isFinishing()
						&& !((ActivityController<?>) c).get().isDestroyed())
					((ActivityController<?>) c).pause().stop().destroy();
			quiet = busy || intent != null || service != null ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private void startActivity(Intent intent) {
		opened.add(intent);
		System.out.println("  opens: " + (intent.getComponent() != null ? intent.getComponent().getClassName()
				: intent.getAction() + " " + intent.getData()));
		// Intents without a component, such as a URL view or an install request, are only
		// recorded.
		if (intent.getComponent() == null)
			return;
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			components.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void startService(Intent intent) {
		opened.add(intent);
		System.out.println("  starts service: " + intent.getComponent().getClassName());
		try {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// The Service object itself is stored, not its controller, so settle's finishing check
			// skips services.
			components.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** An ActionScript value from the command line: int, Number, Boolean, null, [a|b] or String. */
	public static FREObject parse(String text) throws Exception {
		// Checked in this order: "-12" becomes an int and "3.5" or ".5" a Number, while "5."
		// matches neither and stays a String.
		if (text.matches("-?\\d+"))
			return FREObject.newObject(Integer.parseInt(text));
		if (text.matches("-?\\d*\\.\\d+"))
			return FREObject.newObject(Double.parseDouble(text));
		if (text.equals("true") || text.equals("false"))
			return FREObject.newObject(Boolean.parseBoolean(text));
		if (text.equals("null"))
			return FREObject.newObject((String) null);
		if (text.startsWith("[") && text.endsWith("]")) {
			// "[]" splits into one empty item, giving a one-element array holding "". Items cannot
			// hold arrays, since "|" splits them first.
			String[] items = text.substring(1, text.length() - 1).split("\\|");
			FREArray array = FREArray.newArray(items.length);
			for (int i = 0; i < items.length; i++)
				array.setObjectAt(i, parse(items[i]));
			return array;
		}
		return FREObject.newObject(text);
	}

	public static String describe(FREObject obj) throws Exception {
		if (obj == null)
			return "null";
		if (obj instanceof FREArray) {
			FREArray array = (FREArray) obj;
			StringBuilder sb = new StringBuilder("[");
			for (long i = 0; i < array.getLength(); i++)
				sb.append(i > 0 ? ", " : "").append(describe(array.getObjectAt(i)));
			return sb.append("]").toString();
		}
		// Objects with properties, or with a null value whose class is not String, print as class
		// and properties, e.g. "Foo { }". A String null reaches the last line and prints as null.
		if (!obj.getProperties().isEmpty() || obj.getValue() == null && !obj.getClassName().equals("String")) {
			StringBuilder sb = new StringBuilder(obj.getClassName()).append(" {");
			for (Map.Entry<String, FREObject> e : obj.getProperties().entrySet())
				sb.append(" ").append(e.getKey()).append(": ").append(describe(e.getValue()));
			return sb.append(" }").toString();
		}
		return obj.getValue() instanceof String ? "\"" + obj.getValue() + "\"" : String.valueOf(obj.getValue());
	}
}
