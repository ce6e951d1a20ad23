package com.dorvarix.utils;

import android.util.Log;

/**
 * SDK log under the tag "S4M"; only errors are written while debug mode is off.
 */
public class Logr {
	private static final String TAG = "S4M";
	/**
	 * Off until initLogr(true). Only e() ignores this flag.
	 */
	private static boolean enabled = false;

	public static void initLogr(boolean enable) {
		enabled = enable;
	}

	public static void v(String msg) {
		if (enabled)
			Log.v(TAG, msg);
	}

	public static void d(String msg) {
		if (enabled)
			Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (enabled)
			Log.i(TAG, msg);
	}

	public static void w(String msg) {
		if (enabled)
			Log.w(TAG, msg);
	}

	/**
	 * Written whatever the debug setting.
	 */
	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
