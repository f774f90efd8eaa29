/*
 * Gives each stream a new RC4 cipher built from one key, the UTF-8 bytes of the given string.
 */
package com.tnkfactory.framework.crypto;

import java.nio.charset.StandardCharsets;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 stream cipher with a shared key. The same keystream encrypts and decrypts.
 */
public class RC4Cryptor implements Cryptor {

	private final SecretKeySpec key;

	public RC4Cryptor(String key) {
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4");
	}

	@Override
	public Cipher init() throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException {
		Cipher cipher = Cipher.getInstance("RC4");
		// ENCRYPT_MODE also decrypts, as RC4 XORs data with its keystream, and each new cipher
		// starts that keystream at its beginning.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher;
	}
}
