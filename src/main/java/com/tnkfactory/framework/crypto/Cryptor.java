package com.tnkfactory.framework.crypto;

import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Makes the cipher for one direction of a packet exchange.
 */
public interface Cryptor {

	/**
	 * A fresh cipher, started from the key, for one stream.
	 */
	Cipher init() throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException;
}
