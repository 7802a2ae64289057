// Stand-in for AIR's Java API (com.adobe.fre). The host that plays AIR's part binds the activity
// and listens to status events, which arrive on the main thread as AIR delivers them.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class FREContext {

	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener listener;

	public Activity getActivity() {
		return activity;
	}

	/** The host's part: binds the activity that AIR runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** The host's part: hears the status events. */
	public void setStatusEventListener(StatusEventListener listener) {
		this.listener = listener;
	}

	public void dispatchStatusEventAsync(final String code, final String level) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onStatusEvent(code, level);
			}
		});
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
