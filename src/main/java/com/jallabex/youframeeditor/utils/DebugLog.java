package com.jallabex.youframeeditor.utils;

import android.util.Log;

/**
 * Log helpers for the whole app, all under one tag. elog2 also names the calling class, method
 * and line, for failures that are reported from shared code.
 */
public class DebugLog {
	public static final String TAG = "YouFrameEditor";

	public static void log(String msg) {
		// Log rejects a null message, so null is logged as the text "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void ilog(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void elog(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void elog2(String msg) {
		// [0] is getStackTrace, [1] this method, [2] its caller.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		String where = "";
		// Skips the location if the stack is too shallow to hold a caller.
		if (trace.length > 2) {
			StackTraceElement el = trace[2];
			where = el.getClassName().substring(el.getClassName().lastIndexOf('.') + 1)
					+ "." + el.getMethodName() + ":" + el.getLineNumber() + " ";
		}
		Log.e(TAG, where + String.valueOf(msg));
	}
}
