/*
 * Forwards every call straight to android.util.Log. Only isLoggable looks at a level; the logging
 * methods never check it, so callers guard calls themselves.
 */
package com.veltavo.health.managers;

import android.util.Log;

/**
 * Static logging over android.util.Log. Levels are android.util.Log levels; whether a level is
 * logged is decided by the system property log.tag.VeltavoHealth (INFO and above by default).
 */
public final class LogMgr
{
	private static final String TAG = "VeltavoHealth";

	private LogMgr()
	{
	}

	public static boolean isLoggable(int level)
	{
		// Checks the fixed TAG, not the tag later passed to the logging methods.
		return Log.isLoggable(TAG, level);
	}

	public static void debug(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	public static void warn(String tag, Throwable tr)
	{
		Log.w(tag, tr);
	}

	public static void error(String tag, String msg)
	{
		Log.e(tag, msg);
	}

	public static void error(String tag, Throwable tr)
	{
		// The throwable's toString becomes the message, along with its stack trace.
		Log.e(tag, tr.toString(), tr);
	}

	public static void error(String tag, String msg, Throwable tr)
	{
		Log.e(tag, msg, tr);
	}
}
