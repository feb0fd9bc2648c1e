/*
 * A NativeActivity that forwards each lifecycle callback and activity result to static native
 * methods, and offers public query and action methods alongside them. Each getSystem* query
 * switches on an index constant and falls back to -1, -1L, "", false or 0.0f when the index
 * matches no case. postHTTPContent builds a URL and hops to the UI thread to start a
 * ProcessHTTPTask. That task writes the body and reads the reply on a background thread, then
 * hands bytes, status and content type to native code in onPostExecute. Dialogs, finishing,
 * browser launches and screen-on changes are also posted to the UI thread with runOnUiThread.
 */
package com.dorralio.housepest;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CDAndroidJavaUtils extends NativeActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each lifecycle override below calls super first and only then notifies native code, so
		// the native side sees the activity after the framework has processed the event.
		super.onActivityResult(requestCode, resultCode, data);
		CDAndroidNativeCalls.onActivityResult(this, requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, and NativeActivity's onCreate
		// sets its content view, so this call has to precede super.onCreate or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream rather than the ringer while this
		// activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// With the status bar hidden by this flag, the ANDROID_INT_STATUS_BAR_TOP query can report
		// 0.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Native code is told last, once the window flags and volume stream are already set.
		CDAndroidNativeCalls.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CDAndroidNativeCalls.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CDAndroidNativeCalls.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		CDAndroidNativeCalls.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		CDAndroidNativeCalls.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CDAndroidNativeCalls.onDestroy();
	}

	// ------------------------------------------------------
	// 		Get access to system queries
	// ------------------------------------------------------

	public final int ANDROID_INT_ROTATION = 1;
	public final int ANDROID_INT_STATUS_BAR_TOP = 2;
	public final int ANDROID_INT_TITLE_BAR_TOP = 3;
	public final int ANDROID_INT_PADDING_TOP = 4;
	public final int ANDROID_INT_DISPLAY_WIDTH = 5;
	public final int ANDROID_INT_DISPLAY_HEIGHT = 6;

	/**
	 * Returns one window or display measurement chosen by idx, or -1 when idx matches none of the
	 * ANDROID_INT_* constants; those fields are final with constant initializers, which is what
	 * lets them serve as case labels.
	 */
	public int getSystemInt(int idx) {
		int ret = -1;
		switch (idx) {
		case ANDROID_INT_ROTATION:
		{
			// Get an instance of the WindowManager
			final WindowManager windowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
			// Get the rotation of the screen.
			ret = windowMgr.getDefaultDisplay().getRotation();
			break;
		}
		case ANDROID_INT_STATUS_BAR_TOP: {
			Rect r = new Rect();
			// The visible frame excludes whatever covers the top of the window, so its top edge
			// equals the height of a shown status bar.
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			ret = r.top;
			break;
		}
		case ANDROID_INT_TITLE_BAR_TOP:
			// Offset of the content area within the window, which grows when a title bar sits
			// above it.
			ret = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
			break;
		case ANDROID_INT_PADDING_TOP: {
			View v = getWindow().getDecorView();
			ret = v.getPaddingTop();
			break;
		}
		case ANDROID_INT_DISPLAY_WIDTH: {
			DisplayMetrics metrics = new DisplayMetrics();
			// Pixel size of the default display as reported by DisplayMetrics; width and height
			// swap when the device rotates.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ret = metrics.widthPixels;
			break;
		}
		case ANDROID_INT_DISPLAY_HEIGHT: {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ret = metrics.heightPixels;
			break;
		}
		}

		return ret;
	}

	public final int ANDROID_LONG_DOWNLOAD_CACHE_SIZE = 1;

	/**
	 * Returns a size in bytes for idx, or -1L when idx isn't ANDROID_LONG_DOWNLOAD_CACHE_SIZE.
	 */
	public long getSystemLong(int idx) {
		long ret = -1L;

		switch (idx) {
		case ANDROID_LONG_DOWNLOAD_CACHE_SIZE: {
			File base = Environment.getDownloadCacheDirectory();
			StatFs stat = new StatFs(base.getPath());
			long blockSize = stat.getBlockSize();
			// Four blocks are held back from the free count. For example, 1004 free blocks of 4096
			// bytes give 1000 * 4096 = 4,096,000; fewer than four free blocks give a negative
			// result. The multiplication is done in long because blockSize is long.
			long availBlocks = stat.getAvailableBlocks() - 4;
			ret = availBlocks * blockSize;
			break;
		}
		}
		return ret;
	}

	public final int ANDROID_STR_INTERNAL_PATH = 1;
	public final int ANDROID_STR_EXTERNAL_PATH = 2;
	public final int ANDROID_STR_MODEL = 3;
	public final int ANDROID_STR_PRODUCT = 4;
	public final int ANDROID_STR_MANUFACTURER = 5;
	public final int ANDROID_STR_ANDROID_ID = 6;
	public final int ANDROID_STR_LANGAUGE = 7;
	public final int ANDROID_STR_COUNTRY = 8;

	/**
	 * Returns one path, device or locale string chosen by idx, or "" when idx matches no
	 * ANDROID_STR_* constant.
	 */
	public String getSystemString(int idx) {
		String ret = "";

		switch (idx) {
		case ANDROID_STR_INTERNAL_PATH: {
			File path = getApplicationContext().getFilesDir();
			ret = path.getAbsolutePath();
			break;
		}
		case ANDROID_STR_EXTERNAL_PATH: {
			// returns the absolute path to the app directory on
			// sdcard /Android/data/package_name/files, or "" when there is none
			File path = getApplicationContext().getExternalFilesDir(null);
			ret = path != null ? path.getAbsolutePath() : "";
			break;
		}
		case ANDROID_STR_MODEL: {
			ret = Build.MODEL;
			break;
		}
		case ANDROID_STR_PRODUCT: {
			ret = Build.PRODUCT;
			break;
		}
		case ANDROID_STR_MANUFACTURER: {
			ret = Build.MANUFACTURER;
			break;
		}
		case ANDROID_STR_ANDROID_ID: {
			// Per-device identifier read from the secure settings table.
			ret = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			break;
		}
		case ANDROID_STR_LANGAUGE: {
			// Language and country come from the process default locale as ISO codes, such as "en"
			// and "US".
			ret = Locale.getDefault().getLanguage();
			break;
		}
		case ANDROID_STR_COUNTRY: {
			ret = Locale.getDefault().getCountry();
			break;
		}
		}
		return ret;
	}

	public final int ANDROID_BOOL_EXT_STORAGE_AVAIL = 1;
	public final int ANDROID_BOOL_EXT_STORAGE_WRITABLE = 2;
	public final int ANDROID_BOOL_NETWORK_AVAIL = 3;
	public final int ANDROID_BOOL_IS_FINISHING = 4;

	/**
	 * Returns one device-state flag chosen by idx, or false when idx matches no ANDROID_BOOL_*
	 * constant.
	 */
	public boolean getSystemBool(int idx) {
		boolean ret = false;

		switch (idx) {
		case ANDROID_BOOL_EXT_STORAGE_AVAIL: {
			String state = Environment.getExternalStorageState();

			// A read-only mount still counts as available, whereas the writable case below accepts
			// only a fully mounted state.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				ret = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				ret = true;
			}
			break;
		}
		case ANDROID_BOOL_EXT_STORAGE_WRITABLE: {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				ret = true;
			}
			break;
		}
		case ANDROID_BOOL_NETWORK_AVAIL: {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network, so both the null
			// check and isConnected must pass.
			if (networkInfo != null && networkInfo.isConnected()) {
				ret = true;
			}

			break;
		}
		case ANDROID_BOOL_IS_FINISHING: {
			// True once finish() has been called, for example through triggerFinish or the
			// fatal-error dialog.
			ret = isFinishing();
			break;
		}
		}
		return ret;
	}

	public final int ANDROID_FLOAT_XDPI = 1;
	public final int ANDROID_FLOAT_YDPI = 2;

	/**
	 * Returns the display's physical pixels per inch along x or y, or 0.0f when idx matches
	 * neither constant.
	 */
	public float getSystemFloat(int idx) {
		float ret = 0.0f;
		switch (idx) {
		case ANDROID_FLOAT_XDPI: {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ret = metrics.xdpi;
			break;
		}
		case ANDROID_FLOAT_YDPI: {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ret = metrics.ydpi;
			break;
		}
		}
		return ret;
	}

	/**
	 * Static form of the ANDROID_BOOL_EXT_STORAGE_AVAIL query, callable without an activity
	 * instance.
	 */
	static public boolean isExternalStorageAvailable() {
		boolean ret = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			ret = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Static form of the writable-storage query: only MEDIA_MOUNTED gives true.
	 */
	static public boolean isExternalStorageWritable() {
		boolean ret = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Same result as the ANDROID_STR_INTERNAL_PATH query, exposed as its own method.
	 */
	public String getInternalPath() {
		File path = getApplicationContext().getFilesDir();
		return path.getAbsolutePath();
	}

	public String getExternalPath() {
		// returns the absolute path to the app directory on
		// sdcard /Android/data/package_name/files, or "" when there is none
		File path = getApplicationContext().getExternalFilesDir(null);
		return path != null ? path.getAbsolutePath() : "";
	}

	/**
	 * Same check as the ANDROID_BOOL_NETWORK_AVAIL query.
	 */
	public boolean isNetworkAvailable() {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			ret = true;
		}

		return ret;
	}

	/**
	 * One POST request. doInBackground runs on a worker thread and onPostExecute on the UI thread,
	 * which reads the reply fields that doInBackground filled in.
	 */
	private class ProcessHTTPTask extends AsyncTask<URL, Integer, byte[]> {
		private static final String charset = "UTF-8";
		/**
		 * Opaque value carried through the request and passed back unchanged to
		 * deliverHTTPResults.
		 */
		private long cdUserPtr;
		private boolean useSecure;
		private byte[] cdBody;

		private boolean successfulRequest;

		/**
		 * Each task has its own reply fields, written in the background and read back in
		 * onPostExecute, so requests that overlap don't deliver each other's code.
		 */
		private String contentType;
		private int responseCode;
		private String responseMessage;

		private ProcessHTTPTask() {

		};

		public ProcessHTTPTask(long userPtr, boolean bSecure, byte[] body) {
			super();
			cdUserPtr = userPtr;
			useSecure = bSecure;
			cdBody = body;
			successfulRequest = false;
		}

		@Override
		protected byte[] doInBackground(URL... params) {

			HttpURLConnection connection = null; // Declared here for finally

			byte[] returnBuffer = null;

			// Reset before each run so a failure that occurs before the reply is read reports code
			// 0 and no content type.
			responseCode = 0;
			contentType = null;

			try {
				//
				// Create connection
				//
				connection = (HttpURLConnection) params[0].openConnection();
				// Both waits are capped at 30 seconds; expiry raises SocketTimeoutException, an
				// InterruptedIOException, which the catch turns into code 599.
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				// Enabling output makes the connection send a request body, which turns it into a
				// POST.
				connection.setDoOutput(true);
				// Streams the body without buffering it, with Content-Length fixed to
				// cdBody.length; a null body throws here and ends up in the catch.
				connection.setFixedLengthStreamingMode(cdBody.length);
				connection.setRequestProperty("Accept-Charset", charset);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setRequestProperty("Content-Transfer-Encoding", "binary");
				connection.setRequestProperty("User-Agent", "DorraLio");

				OutputStream output = connection.getOutputStream();

				ByteArrayInputStream bais = new ByteArrayInputStream(cdBody);
				byte[] buffer = new byte[2048];
				int size;
				// ByteArrayInputStream.read returns -1 at the end, so the loop copies 2048-byte
				// chunks until the whole body is written.
				while ((size = bais.read(buffer)) > 0) {
					output.write(buffer, 0, size);
				}
				output.flush();
				bais.close();

				// HttpURLConnection's input stream throws for status 400 and above, so those replies
				// are read from its error stream, which is null when such a reply has no body.
				InputStream responseData = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
				// A missing error body is replaced with an empty stream, so the read loop below
				// yields an empty array rather than failing.
				responseData = new BufferedInputStream(responseData != null ? responseData : new ByteArrayInputStream(new byte[0]));

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((size = responseData.read(buffer)) > 0) {
					baos.write(buffer, 0, size);
				}
				baos.close();

				returnBuffer = baos.toByteArray();

				// The status was already fetched to choose the stream above, so this reads the
				// cached value and makes no second request.
				responseCode = connection.getResponseCode();
				responseMessage = connection.getResponseMessage();
				contentType = connection.getHeaderField("Content-type");

				connection.disconnect();

				successfulRequest = true;

			} catch (Exception e) {
				// On failure the result is still delivered in onPostExecute: returnBuffer stays
				// null unless the reply was already read, and responseCode is 599 for a timeout,
				// otherwise 0 or the value read before the failure.
				if (e instanceof InterruptedIOException) {
					// we had a time out; send special response code
					responseCode = 599;
					Log.e("DorraLio", "ProcessHTTPTask.doInBackground: timed out!");
				} else {
					Log.e("DorraLio", "Error in ProcessHTTPTask.doInBackground():" + e.toString());
					Log.e("DorraLio", "Stack Trace: " + Log.getStackTraceString(e));
				}
			}

			finally {

				if (connection != null) {
					connection.disconnect();
				}
			}

			return returnBuffer;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Runs on the UI thread after every attempt, successful or not, so each task produces
		 * exactly one deliverHTTPResults call.
		 */
		protected void onPostExecute(byte[] result) {
			CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, result, responseCode, responseMessage, contentType);
		}
	}

	/**
	 * Posts data to the root path of host strURL at the given port, using https when useSecure is
	 * set. The reply arrives later through deliverHTTPResults together with userPtr.
	 */
	public void postHTTPContent(final long userPtr, String strURL, int port, boolean useSecure, byte[] data) {
		try {
			String protocol;
			if (useSecure) {
				protocol = "https";
			} else {
				protocol = "http";
			}

			// strURL is used as the host name and the path is left empty; a port of -1 selects the
			// protocol's default. If the URL can't be built, the outer catch only logs and nothing
			// is ever delivered for userPtr.
			final URL url = new URL(protocol, strURL, port, "");
			final boolean bSecure = useSecure;
			final byte[] cdData = data;

			// AsyncTask.execute must be called on the UI thread, so creation and start are wrapped
			// in a Runnable and posted there.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						ProcessHTTPTask task = new ProcessHTTPTask(userPtr, bSecure, cdData);
						task.execute(url);
					} catch (Exception e) {
						Log.e("DorraLio", "Error attempting ProcessHTTPTask()" + e.toString());
						Log.e("DorraLio", "Stack Trace: " + Log.getStackTraceString(e));
					}
				}
			};

			runOnUiThread(r);
		} catch (Exception e) {
			Log.e("DorraLio", "Error in postHTTPContent()" + e.toString());
			Log.e("DorraLio", "Stack Trace: " + Log.getStackTraceString(e));
		}
	}

	/**
	 * Shows a modal alert on the UI thread. setCancelable(false) blocks the back key, so the Exit
	 * button, which finishes the activity, is the only way out.
	 */
	public void displayFatalError(final String messageArg) {
		final String message = messageArg;
		final CDAndroidJavaUtils utils = this;
		Runnable r = new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(utils);
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						utils.finish();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		};

		runOnUiThread(r);
	}

	/**
	 * Ends the activity from any thread by posting finish() to the UI thread.
	 */
	public void triggerFinish() {
		final CDAndroidJavaUtils utils = this;
		Runnable r = new Runnable() {

			@Override
			public void run() {
				utils.finish();
			}
		};
		runOnUiThread(r);
	}

	/**
	 * With bEmbedded set, the URL opens in CDWebViewActivity, passed both as the intent data and
	 * as the "param_url" extra; otherwise the system chooses an app for ACTION_VIEW.
	 */
	public boolean openWebBrowser(final String strURL, final boolean bEmbedded) {
		final Uri finalUri = Uri.parse(strURL);
		final boolean finalEmbedded = bEmbedded;
		final CDAndroidJavaUtils utils = this; // keep a copy so we can
												// access it inside the
												// runnable

		Runnable r = new Runnable() {

			@Override
			public void run() {
				if (finalEmbedded) {
					Intent intent = new Intent(Intent.ACTION_VIEW, finalUri, utils, CDWebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("param_url", strURL);
					intent.putExtras(bundle);
					utils.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, finalUri);
					utils.startActivity(intent);
				}
			}
		};
		runOnUiThread(r);

		// The launch happens later on the UI thread, so true is returned before it runs and
		// doesn't report whether it succeeded.
		return true;

	}

	/**
	 * Passing false sets FLAG_KEEP_SCREEN_ON, so the screen stays on while this window is visible;
	 * passing true clears the flag and normal screen timeout resumes.
	 */
	public void allowDeviceToSleep(boolean bAllow) {
		final boolean finalAllow = bAllow;
		final CDAndroidJavaUtils utils = this;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				Window wnd = utils.getWindow();
				if (wnd != null) {
					Log.i("DorraLio", "allowDeviceToSleep(" + finalAllow + ")");
					if (finalAllow) {
						wnd.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			}
		};

		runOnUiThread(r);
	}

}
