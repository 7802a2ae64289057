/*
 * Exposes four system helpers to an AIR application through the native-extension bridge: a support
 * check, a rate-me prompt that can open the store listing, a config lookup and a two-button alert.
 * The constructor registers each FREFunction under the name AIR calls it by. The two dialog
 * functions read four strings from the AIR arguments and build an AlertDialog on the context's
 * activity. Config values come from the inherited readStringConfig. Because the dialog calls
 * return null at once, alert button presses reach AIR later as status events through
 * dispatchEvent.
 */
package com.talmedor.ane.extensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.talmedor.ane.TalmedorEnum;

public class ExtSysUtils extends ExtModel {

	public ExtSysUtils(FREContext context) {
		super(context);

		// Register native function
		addNativeFunction("sysutil_is_support", new is_support());
		// The string keys are the names the AIR side uses to call these functions, so renaming one
		// breaks that call.
		addNativeFunction("sysutil_rate_me", new rate_me());
		addNativeFunction("sysutil_read_config", new readConfig());
		addNativeFunction("sysutil_show_alert", new showAlert());
	}

	/**
	 * The lifecycle hooks are empty because no function here keeps state between calls.
	 */
	@Override
	public void onInitialize() {
	}

	@Override
	public void onDispose() {
	}

	@Override
	public void onActive() {
	}

	@Override
	public void onDeactive() {
	}

	// AIR call the function: is_support
	private class is_support implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {

			FREObject resObj = null;
			try {
				// Always reports true; if the call comes on the wrong thread, the exception is
				// logged and AIR gets null instead.
				resObj = FREObject.newObject(true);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}

			return resObj;
		}
	}

	// AIR call the function: rate_me
	private class rate_me implements FREFunction {
		/**
		 * Null arguments fall back to English defaults, so AIR may pass null for any of the four
		 * strings.
		 */
		private void showRate(final Activity act, String title, String msg,
				String ok, String cancel) {

			if (title == null)
				title = "Rate me please";
			if (msg == null)
				msg = "Would you please spend 1 minute to rate me? Thank you very much!";
			if (ok == null)
				ok = "Yes";
			if (cancel == null)
				cancel = "No";

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(msg);
			builder.setTitle(title);

			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The store opens only when the publish-channel config equals exactly
							// "Google Play"; any other or missing channel just closes the dialog.
							String channel = readStringConfig(TalmedorEnum.CONFIG_KEY_PUBLISH_CHANNEL);
							if (channel != null && channel.equals("Google Play"))
							{
								// The market: scheme asks an installed store app for this
								// package's listing. If no app can handle it, startActivity throws
								// ActivityNotFoundException, which is logged and ignored.
								Uri uri = Uri.parse("market://details?id="
									+ act.getPackageName());
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW, uri);
								try {
									act.startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					});

			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			// Exactly four arguments are needed; any other count does nothing and still returns
			// null.
			if (args.length == 4) {
				try {

					String title = args[0].getAsString();
					String msg = args[1].getAsString();
					String ok = args[2].getAsString();
					String cancel = args[3].getAsString();

					// The user's choice in this dialog is not reported back to AIR.
					showRate(ctx.getActivity(), title, msg, ok, cancel);

				} catch (IllegalStateException e) {

					e.printStackTrace();

				} catch (FRETypeMismatchException e) {

					e.printStackTrace();

				} catch (FREInvalidObjectException e) {

					e.printStackTrace();

				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}

	// AIR call the function: readConfig
	private class readConfig implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {

			FREObject retString = null;
			// At least 1 arguments are required
			if (args.length < 1) {
				retString = null;
			} else {
				try {

					String key = args[0].getAsString();
					if (key != null) {
						String val = readStringConfig(key);
						if (val != null) {
							retString = FREObject.newObject(val);
						}
					} else
						retString = null;

				} catch (IllegalStateException e) {

					e.printStackTrace();

				} catch (FRETypeMismatchException e) {

					e.printStackTrace();

				} catch (FREInvalidObjectException e) {

					e.printStackTrace();

				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}

			return retString;
		}
	}
	
	// AIR call the function: showAlert
	private class showAlert implements FREFunction {
		@Override
		public FREObject call(final FREContext ctx, FREObject[] args) {

			if (args.length == 4) {
				try {

					final String title = args[0].getAsString();
					final String message = args[1].getAsString();
					final String ok_text = args[2].getAsString();
					final String cancel_text = args[3].getAsString();

					// Unlike rate_me, null strings go straight to the builder with no defaults.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ctx.getActivity())
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(ok_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The button press reaches AIR only through this status event, and
								// AlertDialog dismisses itself after either button.
								dispatchEvent(
										TalmedorEnum.STATUS_EVENT_CODE_SYS,
										TalmedorEnum.STATUS_EVENT_SYS_ALERT_OK);
							}
						})
						.setNegativeButton(cancel_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dispatchEvent(
										TalmedorEnum.STATUS_EVENT_CODE_SYS,
										TalmedorEnum.STATUS_EVENT_SYS_ALERT_CANCEL);
							}
						});
					
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					
				} catch (IllegalStateException e) {

					e.printStackTrace();

				} catch (FRETypeMismatchException e) {

					e.printStackTrace();

				} catch (FREInvalidObjectException e) {

					e.printStackTrace();

				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
			}

			// Returns null at once; the user's choice arrives later as an OK or CANCEL status
			// event.
			return null;
		}
	}

}
