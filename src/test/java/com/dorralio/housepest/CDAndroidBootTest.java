/*
 * Launches CDAndroidBoot through HousepestTest and checks the window setup: no title bar, the
 * fullscreen flag, and volume keys bound to the music stream. It then returns one activity result
 * and runs the rest of the lifecycle. The whole printed trace is compared at once, so a missing,
 * repeated or reordered callback fails.
 */
package com.dorralio.housepest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;

public class CDAndroidBootTest extends HousepestTest {
	@Test
	public void launchAndLifecycleReachNativeCode() {
		assertEquals("com.dorralio.housepest", activity.getPackageName());
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());

		Intent request = new Intent(Intent.ACTION_PICK);
		activity.startActivityForResult(request, 7);
		// Robolectric matches this result to the intent started above, so it arrives with request
		// code 7 and RESULT_OK, which prints as -1.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();

		assertEquals("housepest: onCreate\nhousepest: onStart\nhousepest: onResume\nhousepest: onActivityResult 7 -1\n"
				+ "housepest: onPause\nhousepest: onStop\nhousepest: onDestroy\n", nativeLines());
	}
}
