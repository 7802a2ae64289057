/*
 * Each start runs a download on its own thread. The file from the "adview_url" extra is saved
 * under files/downloads and then opened with the package installer. Any failure is only logged.
 */
package com.galribex;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.jalnotra.adfill.ad.KyAdBaseView;
import com.jalnotra.adfill.util.AdViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads an ad's app (extra "adview_url") into the app's files and hands it to the installer.
 */
public class DownloadService extends Service {

	private static final String TAG = "DownloadService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				download(intent);
				// Runs after success or failure alike; stopSelf with this id stops the service
				// only when it is the latest start.
				stopSelf(startId);
			}
		}).start();
		// The service is not restarted if its process is killed mid-download.
		return START_NOT_STICKY;
	}

	private void download(Intent intent) {
		String url = intent.getStringExtra("adview_url");
		String pkg = intent.getStringExtra("package");
		// With "package" set to "com.x" the file is "com.x.apk"; otherwise a URL ending in
		// "/files/game.apk" gives "game.apk".
		String name = pkg != null ? pkg + ".apk" : Uri.parse(url).getLastPathSegment();
		try {
			InputStream is = AdViewUtils.getInputStream(this, url);
			if (is == null) {
				Log.w(TAG, "download failed: " + url);
				return;
			}
			File dir = new File(getFilesDir(), "downloads");
			dir.mkdirs();
			File file = new File(dir, name);
			FileOutputStream out = new FileOutputStream(file);
			out.write(KyAdBaseView.input2byte(is));
			out.close();
			Log.i(TAG, "downloaded " + intent.getStringExtra("appname") + " to " + file);

			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Needed because a service, not an activity, starts the installer.
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + e);
		}
	}
}
