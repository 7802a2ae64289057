/*
 * An activity that fills its screen with a JavaScript-enabled WebView, loading the URL from the
 * "adviewurl" extra.
 */
package com.galribex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens an ad's link (extra "adviewurl") inside the app.
 */
public class AdviewWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain client keeps followed links inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("adviewurl"));
	}
}
