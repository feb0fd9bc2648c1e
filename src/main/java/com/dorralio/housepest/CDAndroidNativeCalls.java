/*
 * Declares the static native entry points that hand lifecycle events, query results, HTTP replies
 * and purchase data to native code, plus integer event codes. None of the native methods has a
 * Java body; each must be resolvable in a loaded native library, otherwise the first call throws
 * UnsatisfiedLinkError. The event codes run from 1 to 25 in three groups.
 */
package com.dorralio.housepest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CDAndroidNativeCalls {
	/**
	 * onStart, onCreate and onActivityResult also pass the activity instance to native code; the
	 * other lifecycle calls pass nothing.
	 */
	public static native void onStart(Activity m_activity);

	public static native void onResume();

	public static native void onStop();

	public static native void onPause();

	public static native void onDestroy();

	public static native void onCreate(Activity m_activity, Bundle savedInstanceState);

	public static native void onActivityResult(Activity m_activity, int requestCode, int resultCode, Intent data);

	public static native void deliverLong(int what, long value);

	public static native void deliverDouble(int what, double value);

	public static native void deliverString(int what, String value);

	public static native void deliverBoolean(int what, boolean value);

	/**
	 * Called from ProcessHTTPTask.onPostExecute; result may be null after a failure, and
	 * responseCode is 599 when the request timed out.
	 */
	public static native void deliverHTTPResults(long userPtr, byte[] result, int responseCode, String responseMessage,
			String contentType);

	/*
	 * Facebook callbacks
	 */
	public static final int ANDROID_DELIVER_FACEBOOK_ACCESS_TOKEN = 1;
	public static final int ANDROID_DELIVER_FACEBOOK_EXPIRES = 2;
	public static final int ANDROID_DELIVER_FACEBOOK_SUCCESS = 3;
	public static final int ANDROID_DELIVER_FACEBOOK_CANCELED = 4;
	public static final int ANDROID_DELIVER_FACEBOOK_DIALOG_ERROR_MSG = 5;
	public static final int ANDROID_DELIVER_FACEBOOK_ERROR_MSG = 6;
	public static final int ANDROID_DELIVER_FACEBOOK_JOIN_SUCCESS = 7;
	public static final int ANDROID_DELIVER_FACEBOOK_JOIN_CANCELED = 8;

	/*
	 * In-App Purchasing callbacks
	 */
	public static final int ANDROID_DELIVER_PURCHASE_ITEM_LIST_RESPONSE = 9;
	/**
	 * Numbering continues from the previous group, 9 to 14 here and 15 to 25 below, so no two
	 * codes in this class share a value.
	 */
	public static final int ANDROID_DELIVER_PURCHASE_ITEM_LIST_DELIVERED = 10;
	public static final int ANDROID_DELIVER_PURCHASE_SDK_AVAILABLE = 11;
	public static final int ANDROID_DELIVER_PURCHASE_CLEAR_ENTITLEMENTS = 12;
	public static final int ANDROID_DELIVER_PURCHASE_ENTITLED_SKU = 13;
	public static final int ANDROID_DELIVER_PURCHASE_END_ENTITLEMENTS = 14;

	public static native void deliverPurchaseItemDescription(String sku, String title, String description, String price,
			String currencyCode, String newVersion);

	/*
	 * GameCircle callbacks
	 */
	public static final int ANDROID_DELIVER_GAMECIRCLE_READY = 15;

	public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_DESCRIPTION = 16;
	public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_TITLE = 17;

	public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_POINTS = 18;
	public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_PROGRESS = 19;
	public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_HIDDEN = 20;
	public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_UNLOCKED = 21;
	public static final int ANDROID_DELIVER_GAMECIRCLE_FETCH_DONE = 22;
	public static final int ANDROID_DELIVER_GAMECIRCLE_ERROR = 23;
	public static final int ANDROID_DELIVER_GAMECIRCLE_PLAYER_ALIAS = 24;

	public static final int ANDROID_DELIVER_GAMECIRCLE_UPDATE_DONE = 25;

	public static native void deliverPurchaseResponse(boolean requestSuccessful, String requestId, String itemId,
			String userId);

	/**
	 * One native method returns a String to Java.
	 */
	public static native String returnGooglePlayPublicKey();
}
