/*
 * Shows a full-screen interstitial ad built from image bytes passed in the launching Intent,
 * together with serialized ad beans, a ration type and a report query string. onCreate decodes the
 * bytes once as a Bitmap only to learn its pixel size. getLayoutSize turns that size and the
 * screen size into sizeMap, and initLayout rebuilds the nested layouts from sizeMap; a
 * configuration change reruns both in that order. Touches on the ad view send a click report and
 * then act on the ad's link, while releasing the close button broadcasts "clickadview" and
 * finishes the activity.
 */
package com.jalnotra.adfill.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.jalnotra.adfill.widget.GifAdView;
import com.jalnotra.adfill.obj.AdsBean;
import com.jalnotra.adfill.obj.RetAdBean;
import com.jalnotra.adfill.util.AdViewUtils;
import com.galribex.AdviewWebView;
import com.galribex.DownloadService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class AdInstlBidActivity extends Activity implements View.OnTouchListener
{

	/**
	 * Read only for its width and height in getLayoutSize.
	 */
	private Bitmap tempBitmap = null;
	/**
	 * Read through two separate ByteArrayInputStreams, because decodeStream consumes gifIs and the
	 * GIF view needs its own stream from the start.
	 */
	private byte[] buffer = null;
	private ImageView closebtn = null;
	private RelativeLayout parentLayout = null;
	private RelativeLayout centerLayout = null;
	private RelativeLayout contentLayout = null;
	private GifAdView gifView = null;
	private InputStream gifIs = null;

	private int statusBarHeight = 0;
	/**
	 * Filled by getLayoutSize; initLayout, addCloseBtn and isMissTouch unbox its values, so
	 * getLayoutSize must run before them or a missing key throws on unboxing.
	 */
	private HashMap<String, Integer> sizeMap = new HashMap<String, Integer>();

	/**
	 * Static, so these values are shared by every instance, and each new launch overwrites them.
	 */
	static AdsBean adsBean = null;
	private static RetAdBean retAdBean = null;
	private Intent intent = null;

	/**
	 * Chooses the click action in onTouch: 998 uses adAct, 997 opens the browser, and any other
	 * value only sends the click report.
	 */
	private static int rationType = 0;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		intent = getIntent();
		// These extra names must match the ones AdInstlBidView.onReceivedAd puts in the Intent.
		buffer = intent.getByteArrayExtra("buffer");
		adsBean = (AdsBean)intent.getSerializableExtra("adsBean");
		retAdBean = (RetAdBean)intent.getSerializableExtra("retAdBean");
		rationType = intent.getIntExtra("rationType", 0);
		content = intent.getStringExtra("content");
		// Without image bytes nothing can be sized, so the activity finishes before any layout is
		// built or content view is set.
		if (buffer == null)
		{
			this.finish();
		}
		else
		{
			gifIs = new ByteArrayInputStream(buffer);

			tempBitmap = BitmapFactory.decodeStream(gifIs);

			// Must be set before getLayoutSize, which subtracts it from the frame height.
			statusBarHeight = getStatusBarHeight(this);

			parentLayout = new RelativeLayout(this);
			centerLayout = new RelativeLayout(this);
			contentLayout = new RelativeLayout(this);
			gifView = new GifAdView(this);
			closebtn = new ImageView(this);
			// These ids are used by the close button's alignment rules and by the switch in
			// onTouch.
			gifView.setId(20001);
			closebtn.setId(20002);

			getLayoutSize();
			initLayout();
			gifView.setGifStream(new ByteArrayInputStream(buffer));
			gifView.setOnTouchListener(this);
			this.setContentView(parentLayout);
		}
	}

	private void addCloseBtn(RelativeLayout layout)
	{
		InputStream is = getClass().getResourceAsStream("/com/galribex/assets/close_ad_btn.png");
		Drawable d = new BitmapDrawable(is);
		try
		{
			is.close();
		}
		catch (IOException e)
		{
		}
		closebtn.setClickable(true);
		closebtn.setOnTouchListener(this);
		closebtn.setBackgroundDrawable(d);
		// A square with a side of one sixteenth of the screen width, pinned to the ad view's
		// top-right corner; a 1080-pixel-wide screen gives 67 pixels.
		LayoutParams lp = new LayoutParams(sizeMap.get("screenWidth") / 16, sizeMap.get("screenWidth") / 16);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, 20001);
		lp.addRule(RelativeLayout.ALIGN_TOP, 20001);
		layout.addView(closebtn, lp);
	}

	// Reads the status bar height through the internal dimension resource
	public int getStatusBarHeight(Context context)
	{
		int statusBarHeight = 0;
		try
		{
			// Reads the id of the internal dimension by reflection; any failure leaves 0, so the
			// frame height is then not reduced.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		getLayoutSize();
		initLayout();
	}

	private void initLayout()
	{
		// Clearing all three first lets a configuration change rebuild the tree without adding a
		// view that still has a parent, which would throw.
		contentLayout.removeAllViews();
		centerLayout.removeAllViews();
		parentLayout.removeAllViews();

		LayoutParams lp1 = new LayoutParams(sizeMap.get("instlWidth"), sizeMap.get("instlHeight"));
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LayoutParams lp2 = new LayoutParams(sizeMap.get("instlWidth"), sizeMap.get("instlHeight"));
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LayoutParams lp3 = new LayoutParams(sizeMap.get("frameWidth"), sizeMap.get("frameHeight"));
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Nesting is parent (full window), then center (frame size), then content (ad size), which
		// holds the GIF view and the close button.
		parentLayout.addView(centerLayout, lp3);
		centerLayout.addView(contentLayout, lp1);
		gifView.setImageSize(sizeMap.get("instlWidth"), sizeMap.get("instlHeight"));
		gifView.setViewSize(sizeMap.get("instlWidth"), sizeMap.get("instlHeight"));

		contentLayout.addView(gifView, lp2);
		parentLayout.setBackgroundColor(-1438366652);

		addCloseBtn(contentLayout);
	}

	// Scales the ad image to fit inside the frame while keeping its aspect ratio
	private void getLayoutSize()
	{
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		int currentWidth = tempBitmap.getWidth();
		int currentHeight = tempBitmap.getHeight();
		// Example: a 1080x1920 screen with a 60-pixel status bar gives frameWidth 1012 and
		// frameHeight 1920-67-60 = 1793.
		int frameWidth = screenWidth * 15 / 16;
		int frameHeight = screenHeight - screenWidth / 16 - statusBarHeight;
		int instlWidth;
		int instlHeight;
		// The larger of the two ratios wins, so the image fills the frame on that side and fits on
		// the other. A 506x759 bitmap has ratios 0.5 and 0.42, so ratio 0.5 gives 1012x1518;
		// smaller images are scaled up as well.
		if ((float) currentWidth / frameWidth > (float) currentHeight / frameHeight)
		{
			float ratio = (float) currentWidth / frameWidth;
			instlWidth = (int) (currentWidth / ratio);
			instlHeight = (int) (currentHeight / ratio);
		}
		else
		{
			float ratio = (float) currentHeight / frameHeight;
			instlWidth = (int) (currentWidth / ratio);
			instlHeight = (int) (currentHeight / ratio);
		}
		sizeMap.put("screenWidth", screenWidth);
		sizeMap.put("screenHeight", screenHeight);
		sizeMap.put("frameWidth", frameWidth);
		sizeMap.put("frameHeight", frameHeight);
		sizeMap.put("instlWidth", instlWidth);
		sizeMap.put("instlHeight", instlHeight);
	}

	// Returns 1 when the touch lies outside the inner 15/16 area of the ad, else 0
	private int isMissTouch(MotionEvent motioneEvent)
	{
		// With instlWidth 1012, x counts as a hit from 63 to 948; the result is sent as the ca
		// value of the click report.
		int missTouch = 0;
		float x = motioneEvent.getX();
		float y = motioneEvent.getY();
		if (x >= sizeMap.get("instlWidth") / 16 && x <= sizeMap.get("instlWidth") * 15 / 16 && y >= sizeMap.get("instlHeight") / 16 && y <= sizeMap.get("instlHeight") * 15 / 16)
		{
			missTouch = 0;
		}
		else
		{
			missTouch = 1;
		}
		return missTouch;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back presses are not passed to super, so Activity's default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onTouch(View view, MotionEvent event)
	{
		try
		{
			switch (view.getId())
			{
				case 20001 :
					// Appends the touch flag to the query string from the Intent and posts it to
					// the click URL on its own thread.
					new Thread(new KyAdBaseView.UrlReportTask(content + "&ca=" + isMissTouch(event), AdViewUtils.adClickUrl, true)).start();
					if (rationType == 998)
					{
						// Third-party click tracking runs only for source 2 with agt 1 and a
						// non-null monitor value.
						if (adsBean.getAdSource() == 2 && retAdBean.getAgt() == 1 && adsBean.getMon_c() != null)
						{
							new Thread(new ClickReportTask(this)).start();
						}

						// adAct 2 passes the link to DownloadService, and adAct 1 opens it in
						// AdviewWebView as a new task.
						if (adsBean.getAdAct() == 2)
						{
							final Intent intent = new Intent(this, DownloadService.class);
							intent.putExtra("adview_url", adsBean.getAdLink());
							startService(intent);
						}
						else if (adsBean.getAdAct() == 1)
						{
							final Intent intent = new Intent(this, AdviewWebView.class);
							final Bundle extras = new Bundle();
							extras.putString("adviewurl", adsBean.getAdLink());
							intent.putExtras(extras);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
					else if (rationType == 997)
					{
						KyAdBaseView.openWebBrowser(this, adsBean.getAdLink());
					}
					break;
				case 20002 :
					// ClickReceiver in AdInstlBidView receives this, notifies its listener and
					// then unregisters itself, so only the release of the button sends it.
					if (event.getAction() != MotionEvent.ACTION_UP)
						break;
					sendBroadcast(new Intent("clickadview"));
					this.finish();
					break;
			}
		}
		catch (Exception e)
		{
		}
		// Returning false leaves the event to other handlers, and exceptions are swallowed so a
		// touch cannot crash the activity.
		return false;
	}

}
