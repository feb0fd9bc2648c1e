/*
 * Each test gets a freshly launched CDAndroidBoot and its controller, with System.out replaced by
 * a tee that copies every byte to a buffer and on to the real console. The console is restored
 * after each test, and nativeLines returns everything printed since launch.
 */
package com.dorralio.housepest;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches CDAndroidBoot as Android would. What the housepest stand-in prints still reaches the
 * console, and is kept for the test to read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HousepestTest {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream console;
	protected ActivityController<CDAndroidBoot> controller;
	protected CDAndroidBoot activity;

	@Before
	public void launch() {
		console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				console.write(b);
			}
		}, true));
		// setup() runs create, start and resume, so those callbacks are already printed when a
		// test body begins.
		controller = Robolectric.buildActivity(CDAndroidBoot.class).setup();
		activity = controller.get();
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	protected String nativeLines() {
		return printed.toString();
	}
}
