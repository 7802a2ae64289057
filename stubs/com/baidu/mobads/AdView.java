// Stand-in for the com.baidu.mobads SDK, which no registry serves: the app's sid and secret.
package com.baidu.mobads;

import android.content.Context;

public class AdView {
	static String appSid = null;
	static String appSec = null;

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}

	public static void setAppSec(Context context, String sec) {
		appSec = sec;
	}
}
