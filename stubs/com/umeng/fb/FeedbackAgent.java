// Stand-in for the Umeng feedback SDK, which no registry serves: a plain feedback screen whose
// messages are logged, as no feedback server can be had.
package com.umeng.fb;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";
	private Activity activity;

	public FeedbackAgent(Activity activity) {
		this.activity = activity;
	}

	public void startFeedbackActivity() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText text = new EditText(activity);
		text.setHint("Your feedback");
		Button send = new Button(activity);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "feedback: " + text.getText());
				dialog.dismiss();
			}
		});
		layout.addView(text);
		layout.addView(send);
		dialog.setContentView(layout);
		dialog.show();
		Log.i(TAG, "feedback screen opened");
	}

	/** No feedback server answers here, so there are never new replies. */
	public void sync() {
		Log.i(TAG, "sync: no new replies");
	}
}
