/*
 * Wraps android.util.Log with a level threshold and shows debug toasts when the SDK settings
 * enable them.
 */
package com.lormebex.sdk.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lormebex.sdk.GumpSDK;

public class Logger {

	public static int LOG_LEVEL_VERBOSE = 0;

	public static int LOG_LEVEL_DEBUG = 1;

	public static int LOG_LEVEL_INFO = 2;

	public static int LOG_LEVEL_WARN = 3;

	public static int LOG_LEVEL_ERROR = 4;

	/**
	 * Public and non-final, so callers can change it at runtime; a call logs only when its own
	 * level is at or above this one. With the default INFO, d and v print nothing while i, w and e
	 * do.
	 */
	public static int LOG_LEVEL = LOG_LEVEL_INFO;

	public static void d(String tag, String msg) {
		if (LOG_LEVEL <= LOG_LEVEL_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (LOG_LEVEL <= LOG_LEVEL_VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LOG_LEVEL_WARN >= LOG_LEVEL) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_LEVEL_ERROR >= LOG_LEVEL) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_LEVEL_INFO >= LOG_LEVEL) {
			Log.i(tag, msg);
		}
	}

	public static void debugToast(Context context, String msg) {
		if (GumpSDK.getSettings().isDebugToast()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
