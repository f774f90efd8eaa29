package com.tnkfactory.ad;

import android.util.Log;

/**
 * Writes the SDK's log lines under the "tnkad" tag.
 */
class Logger {

	public static void d(String message) {
		Log.d("tnkad", message);
	}

	public static void e(String message) {
		Log.e("tnkad", message);
	}
}
