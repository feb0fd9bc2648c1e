/*
 * Checks both paths of openWebBrowser. With false it starts an implicit VIEW intent for the URL
 * and leaves the choice of app to the system. With true it targets CDWebViewActivity and passes
 * the URL both as data and as the param_url extra. It then launches that viewer from the captured
 * intent.
 */
package com.dorralio.housepest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CDWebViewActivityTest extends HousepestTest {
	@Test
	public void openWebBrowserStartsOutsideOrEmbeddedViewer() {
		String url = "https://example.com/help?page=2";
		assertTrue(activity.openWebBrowser(url, false));
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse(url), outside.getData());
		assertNull(outside.getComponent());

		assertTrue(activity.openWebBrowser(url, true));
		Intent embedded = shadowOf(activity).getNextStartedActivity();
		assertEquals(CDWebViewActivity.class.getName(), embedded.getComponent().getClassName());
		assertEquals(Uri.parse(url), embedded.getData());
		assertEquals(url, embedded.getStringExtra("param_url"));

		CDWebViewActivity viewer = Robolectric.buildActivity(CDWebViewActivity.class, embedded).setup().get();
		ViewGroup content = viewer.findViewById(android.R.id.content);
		// The viewer's content is a bare WebView, so it is the first child of the content frame,
		// and its shadow records the loaded URL.
		assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
	}
}
