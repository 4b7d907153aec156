/*
 * Writes info and error messages to the Android log, all under one fixed tag.
 */
package cn.com.talrenor.changxingbang.utils;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class L {
	/**
	 * One tag lets a single logcat filter show every message from the app.
	 */
	private static final String TAG = "changxingbang";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
