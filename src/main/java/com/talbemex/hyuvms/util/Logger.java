/*
 * Static wrappers over android.util.Log. Each level turns any message into text with
 * String.valueOf, so a null message logs as "null". The short names d, i, e and log just forward
 * to the longer methods.
 */
package com.talbemex.hyuvms.util;

import android.util.Log;

/**
 * 应用日志: static tag + message logger over the platform log.
 */
public class Logger {

	public static void verbose(String tag, Object msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, Object msg) {
		debug(tag, msg);
	}

	public static void log(String tag, Object msg) {
		debug(tag, msg);
	}

	public static void info(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, Object msg) {
		info(tag, msg);
	}

	public static void warn(String tag, Object msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Object msg) {
		error(tag, msg);
	}

	public static void logError(Throwable t) {
		// Logs under the fixed tag "Logger" with the throwable's message and its stack trace.
		Log.e("Logger", t.getMessage(), t);
	}
}
