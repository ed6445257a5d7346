/*
 * Thin static wrappers over android.util.Log for error and info messages.
 */
package com.galravio.tool;

import android.util.Log;

/**
 * 调试日志
 */
public class DEBug {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
