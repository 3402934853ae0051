package com.garletra.android.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logging front end: every message goes to the platform log and, once initLogger has run, to
 * the rolling log files of LoggerFile.
 */
public final class Logger {

	private Logger() {
	}

	/**
	 * Starts file logging in the application's data directory.
	 */
	public static void initLogger(Context context) {
		LoggerFile.init(context);
	}

	public static int v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
		return LoggerFile.v(tag, msg);
	}

	public static int v(String tag, Throwable e) {
		Log.v(tag, e.toString(), e);
		return LoggerFile.v(tag, e);
	}

	public static int d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		return LoggerFile.d(tag, msg);
	}

	public static int d(String tag, Throwable e) {
		Log.d(tag, e.toString(), e);
		return LoggerFile.d(tag, e);
	}

	public static int i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		return LoggerFile.i(tag, msg);
	}

	public static int i(String tag, Throwable e) {
		Log.i(tag, e.toString(), e);
		return LoggerFile.i(tag, e);
	}

	public static int w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		return LoggerFile.w(tag, msg);
	}

	public static int w(String tag, Throwable e) {
		Log.w(tag, e.toString(), e);
		return LoggerFile.w(tag, e);
	}

	public static int e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		return LoggerFile.e(tag, msg);
	}

	public static int e(String tag, Throwable e) {
		Log.e(tag, e.toString(), e);
		return LoggerFile.e(tag, e);
	}
}
