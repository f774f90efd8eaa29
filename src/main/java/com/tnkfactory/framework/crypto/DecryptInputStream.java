package com.tnkfactory.framework.crypto;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Decrypts what is read with the cipher from {@link Cryptor#init()}.
 */
public class DecryptInputStream extends CipherInputStream {

	public DecryptInputStream(InputStream in, Cipher cipher) {
		super(in, cipher);
	}
}
