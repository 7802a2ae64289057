// Part of the ad network stand-ins in stubs/: the plain full-screen placeholder that they show
// instead of an ad. Closing it runs onClosed.
package adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PlaceholderScreen {

	public static Dialog show(Activity act, String text, final Runnable onClosed) {
		final Dialog dialog = new Dialog(act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView view = new TextView(act);
		view.setText(text + "\n\nTap to close");
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.DKGRAY);
		view.setTextColor(Color.WHITE);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				onClosed.run();
			}
		});
		dialog.show();
		return dialog;
	}
}
