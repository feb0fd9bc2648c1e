/*
 * Exercises the Java entry points that native code calls on a launched CDAndroidBoot: the numbered
 * getSystem* selectors, HTTP posting, the fatal-error dialog, finishing and screen-on control.
 * Each test first sets device state through Robolectric shadows and then reads it back through a
 * selector or the matching named method. HTTP results arrive asynchronously, so those tests drain
 * the serial AsyncTask executor and the main looper before they read the printed
 * deliverHTTPResults lines.
 */
package com.dorralio.housepest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The calls that the native game makes into Java, made on the launched CDAndroidBoot.
 */
public class CDAndroidJavaUtilsTest extends HousepestTest {
	@Test
	public void displayFigures() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		ShadowDisplay shadow = shadowOf(display);
		shadow.setRotation(Surface.ROTATION_90);
		shadow.setWidth(480);
		shadow.setHeight(800);
		shadow.setXdpi(240f);
		shadow.setYdpi(250f);
		activity.getWindow().getDecorView().setPadding(0, 7, 0, 0);

		// Selectors under test: int 1 is rotation, 4 is the decor view's top padding, 5 is width
		// and 6 is height; float 1 and 2 are x and y dpi.
		assertEquals(Surface.ROTATION_90, activity.getSystemInt(1));
		assertEquals(7, activity.getSystemInt(4));
		assertEquals(480, activity.getSystemInt(5));
		assertEquals(800, activity.getSystemInt(6));
		assertEquals(240f, activity.getSystemFloat(1), 0f);
		assertEquals(250f, activity.getSystemFloat(2), 0f);
		// With this setup, int selector 7 is expected to give -1 and float selector 3 is expected
		// to give 0.
		assertEquals(-1, activity.getSystemInt(7));
		assertEquals(0f, activity.getSystemFloat(3), 0f);
	}

	@Test
	public void storage() {
		ShadowStatFs.registerStats(Environment.getDownloadCacheDirectory(), 2000, 1500, 1000);
		// ShadowStatFs reports 4096-byte blocks, so the expectation is the 1000 available blocks
		// less four, times 4096: 996 × 4096 = 4,079,616 bytes.
		assertEquals((1000 - 4) * 4096L, activity.getSystemLong(1));
		assertEquals(-1L, activity.getSystemLong(2));

		// Read-only media counts as available but not writable, both through bool selectors 1 and
		// 2 and through the static helpers.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(activity.getSystemBool(1));
		assertFalse(activity.getSystemBool(2));
		assertTrue(CDAndroidJavaUtils.isExternalStorageAvailable());
		assertFalse(CDAndroidJavaUtils.isExternalStorageWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(activity.getSystemBool(2));
		assertTrue(CDAndroidJavaUtils.isExternalStorageWritable());
		assertFalse(activity.getSystemBool(5));

		String internal = activity.getFilesDir().getAbsolutePath();
		String external = activity.getExternalFilesDir(null).getAbsolutePath();
		// String selectors 1 and 2 give the same paths as getInternalPath and getExternalPath;
		// selector 9 is expected to be empty.
		assertEquals(internal, activity.getSystemString(1));
		assertEquals(internal, activity.getInternalPath());
		assertEquals(external, activity.getSystemString(2));
		assertEquals(external, activity.getExternalPath());
		assertEquals("", activity.getSystemString(9));

		// No external files folder while the storage state is unknown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		assertEquals("", activity.getSystemString(2));
		assertEquals("", activity.getExternalPath());
	}

	@Test
	public void deviceAndLocale() {
		ShadowBuild.setModel("Model X");
		ShadowBuild.setProduct("product_x");
		ShadowBuild.setManufacturer("Maker");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd");
		Locale.setDefault(new Locale("fr", "CA"));

		// String selectors 3 to 8 give the model, product and manufacturer, the ANDROID_ID
		// setting, and then the default locale's language and country.
		assertEquals("Model X", activity.getSystemString(3));
		assertEquals("product_x", activity.getSystemString(4));
		assertEquals("Maker", activity.getSystemString(5));
		assertEquals("0123abcd", activity.getSystemString(6));
		assertEquals("fr", activity.getSystemString(7));
		assertEquals("CA", activity.getSystemString(8));
	}

	@Test
	public void networkAvailability() {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Bool selector 3 and isNetworkAvailable follow the active network: a connected Wi-Fi
		// network gives true, and no active network gives false.
		assertTrue(activity.getSystemBool(3));
		assertTrue(activity.isNetworkAvailable());

		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(activity.getSystemBool(3));
		assertFalse(activity.isNetworkAvailable());
	}

	@Test
	public void postHTTPContentDeliversTheReply() throws Exception {
		// Port 0 lets the system pick a free loopback port. The arrays hold what the handler saw,
		// because the lambda can capture only effectively final locals.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		Headers[] headers = new Headers[1];
		String[] body = new String[1];
		server.createContext("/", exchange -> {
			headers[0] = exchange.getRequestHeaders();
			body[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// A body of "ping" gets 200 with five bytes, "lost" gets 404 with four, and anything
			// else gets 500 with none.
			byte[] reply = (body[0].equals("ping") ? "pong!" : body[0].equals("lost") ? "gone" : "").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			// A length of -1 tells HttpServer that no body follows, so the 500 reply is delivered
			// with length 0 rather than being sent chunked.
			exchange.sendResponseHeaders(body[0].equals("ping") ? 200 : body[0].equals("lost") ? 404 : 500, reply.length > 0 ? reply.length : -1);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			activity.postHTTPContent(43L, "127.0.0.1", server.getAddress().getPort(), false, "lost".getBytes("UTF-8"));
			activity.postHTTPContent(44L, "127.0.0.1", server.getAddress().getPort(), false, "fail".getBytes("UTF-8"));
			// Requests run one at a time, so "ping", posted last, is what body and headers hold
			// afterwards.
			activity.postHTTPContent(42L, "127.0.0.1", server.getAddress().getPort(), false, "ping".getBytes("UTF-8"));
			awaitHTTPResults();
		} finally {
			server.stop(0);
		}

		assertEquals("ping", body[0]);
		assertEquals("application/octet-stream", headers[0].getFirst("Content-Type"));
		assertEquals("DorraLio", headers[0].getFirst("User-Agent"));
		// Each delivered line gives the request id, status code, reason phrase, content type and
		// body length.
		assertTrue(nativeLines().contains("housepest: deliverHTTPResults 42 200 OK text/plain 5\n"));
		// An error status is delivered with its code and body, if any, not as a failed request.
		assertTrue(nativeLines().contains("housepest: deliverHTTPResults 43 404 Not Found text/plain 4\n"));
		assertTrue(nativeLines().contains("housepest: deliverHTTPResults 44 500 Internal Server Error text/plain 0\n"));
	}

	@Test
	public void failedPostsDeliverNullWithCodeZeroOrTimeout() throws Exception {
		// The silent server takes the connection and never answers, so the 30 s read timeout ends it.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Binding a socket and then closing it yields a port where nothing listens, so
			// connecting to it fails.
			int closedPort;
			try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				closedPort = closed.getLocalPort();
			}
			activity.postHTTPContent(1L, "127.0.0.1", closedPort, false, new byte[] { 1 });
			// A null body fails the same way as a one-byte body does, with code 0 and null fields.
			activity.postHTTPContent(2L, "127.0.0.1", closedPort, false, null);
			activity.postHTTPContent(3L, "127.0.0.1", silent.getLocalPort(), false, new byte[] { 1 });
			awaitHTTPResults();
		}

		assertTrue(nativeLines().contains("housepest: deliverHTTPResults 1 0 null null null\n"));
		assertTrue(nativeLines().contains("housepest: deliverHTTPResults 2 0 null null null\n"));
		// A timed-out request is delivered with code 599 instead of 0, and its fields are still
		// null.
		assertTrue(nativeLines().contains("housepest: deliverHTTPResults 3 599 null null null\n"));
	}

	/** Requests run one at a time, so a task queued behind them ends after they do. */
	private void awaitHTTPResults() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks in order, so this latch opens only after every request
		// already queued. The 90 s bound leaves room for the 30 s timeout.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(90, TimeUnit.SECONDS));
		// Work that the requests posted to the paused main looper runs only when the looper is
		// idled, so the delivered lines appear only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fatalErrorOnlyExits() {
		activity.displayFatalError("Out of memory");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Out of memory", shadowOf(dialog).getMessage());
		// The dialog is not cancelable, so back or a touch outside it doesn't dismiss it.
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs anything the click posted before the finishing state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void triggerFinishFinishes() {
		// Bool selector 4 reports whether the activity is finishing.
		assertFalse(activity.getSystemBool(4));
		activity.triggerFinish();
		assertTrue(activity.getSystemBool(4));
	}

	@Test
	public void allowDeviceToSleepTogglesKeepScreenOn() {
		// Passing false keeps the screen on by setting FLAG_KEEP_SCREEN_ON; passing true clears
		// the flag again.
		activity.allowDeviceToSleep(false);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.allowDeviceToSleep(true);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
