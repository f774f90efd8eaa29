/*
 * Wraps the cipher and hash helpers into string-in, string-out calls: encrypt runs the text
 * through CipherRunner with Blowfish in ECB mode and PKCS7 padding under one fixed key text and
 * then Base64-encodes the bytes, and decrypt undoes those steps in reverse order. Failures are
 * logged at debug level and turn into a null result rather than an exception.
 */
package jp.ralravex.smaad.util.crypto;

import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.crypto.codec.Base64Codec;
import jp.ralravex.smaad.util.crypto.hash.HashAlgorithm;
import jp.ralravex.smaad.util.crypto.hash.Hasher;
import jp.ralravex.smaad.util.crypto.cipher.CipherAlgorithm;
import jp.ralravex.smaad.util.crypto.cipher.CipherConfig;
import jp.ralravex.smaad.util.crypto.cipher.CipherMode;
import jp.ralravex.smaad.util.crypto.cipher.CipherPadding;
import jp.ralravex.smaad.util.crypto.cipher.CipherRunner;

public final class CryptoUtil {

	public static String encrypt(String value) {
		return encryptWith(value, CipherAlgorithm.Blowfish, "udlm4lzjacqcnfvkgstmwiL/mgkzrtizvvv9imzajglitpjgbbjapalC");
	}

	private static String encryptWith(String value, CipherAlgorithm algorithm, String key) {
		try {
			CipherConfig config = new CipherConfig();
			config.setInputString(value);

			config.setKeyText(key);

			config.setAlgorithm(algorithm);
			config.setMode(CipherMode.ECB);
			config.setPadding(CipherPadding.PKCS7Padding);

			// CipherRunner fills the config's in-memory output, and getOutputBytes can still read
			// it because memory streams survive the auto-close.
			config = CipherRunner.encrypt(config);
			return Base64Codec.encode(config.getOutputBytes());
		} catch (Exception ex) {
			LogUtil.logDebug(ex);
		}

		return null;
	}

	public static String decrypt(String value) {
		return decryptWith(value, CipherAlgorithm.Blowfish, "udlm4lzjacqcnfvkgstmwiL/mgkzrtizvvv9imzajglitpjgbbjapalC");
	}

	private static String decryptWith(String value, CipherAlgorithm algorithm, String key) {
		try {
			// Base64 has to be undone first, since encrypt returns Base64 text rather than raw
			// cipher bytes.
			byte[] bytes = Base64Codec.decode(value);

			CipherConfig config = new CipherConfig();
			config.setInputBytes(bytes);

			config.setKeyText(key);

			config.setAlgorithm(algorithm);
			config.setMode(CipherMode.ECB);
			config.setPadding(CipherPadding.PKCS7Padding);

			config = CipherRunner.decrypt(config);
			return config.getOutputText();
		} catch (Exception ex) {
			LogUtil.logDebug(ex);
		}

		return null;
	}

	/**
	 * SHA1
	 */
	public static String sha1(String value) {
		try {
			// Null and empty input skip hashing and come back unchanged, as does any input whose
			// hashing throws.
			if (value != null && value.length() != 0) {
				return Hasher.hash(value, HashAlgorithm.SHA1);
			}
		} catch (Exception ex) {
			LogUtil.logDebug(ex);
		}

		return value;
	}
}
