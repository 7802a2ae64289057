// Stand-in for the Umeng update SDK, which no registry serves: no update server can be had, so no
// update is ever found.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check" + (updateOnlyWifi ? " (wifi only)" : "") + ": no update");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}
}
