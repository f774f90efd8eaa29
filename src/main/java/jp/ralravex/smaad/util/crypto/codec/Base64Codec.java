/*
 * Converts bytes to Base64 text and back with Android's Base64, using NO_WRAP in both directions.
 */
package jp.ralravex.smaad.util.crypto.codec;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public final class Base64Codec {
	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
