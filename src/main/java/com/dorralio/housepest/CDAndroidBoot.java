/*
 * Loads the three native libraries in a static initializer when this activity class is first
 * initialized.
 */
package com.dorralio.housepest;

public class CDAndroidBoot extends CDAndroidJavaUtils {
	static {
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("housepest");
	}
}
