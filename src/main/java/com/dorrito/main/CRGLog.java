/*
 * Thin static wrappers over android.util.Log; String.valueOf makes a null message log as the text
 * "null".
 */
package com.dorrito.main;

import android.util.Log;

/**
 * The app's logging, over android.util.Log.
 */
public class CRGLog {

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
