package com.tnkfactory.framework.crypto;

import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Encrypts what is written with the cipher from {@link Cryptor#init()}.
 */
public class EncryptOutputStream extends CipherOutputStream {

	public EncryptOutputStream(OutputStream out, Cipher cipher) {
		super(out, cipher);
	}
}
