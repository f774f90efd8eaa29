package jp.ralravex.smaad.util.crypto.hash;

import java.security.MessageDigest;

import jp.ralravex.smaad.util.crypto.StreamBuffer;

public final class Hasher {
	/**
	 * The digest of the UTF-8 bytes of value, as lowercase hex.
	 */
	public static String hash(String value, HashAlgorithm algorithm) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(algorithm.getName());
		return StreamBuffer.toHex(digest.digest(value.getBytes("UTF-8")));
	}
}
