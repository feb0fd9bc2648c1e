package com.dorralio.housepest;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The embedded viewer that CDAndroidJavaUtils.openWebBrowser starts. It shows the page named by
 * the "param_url" extra, and links followed from it stay in the viewer.
 */
public class CDWebViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("param_url"));
	}
}
