/*
 * Runs a CipherConfig through a javax.crypto Cipher. The key bytes are read and, if needed,
 * resized to a length the algorithm accepts. The cipher is then built from the config's
 * transformation string, and the input is pumped through a CipherInputStream into the output.
 * Encrypt and decrypt differ only in the cipher mode, and both return the same config so the
 * caller can read its output.
 */
package jp.ralravex.smaad.util.crypto.cipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CipherRunner {

	/**
	 * 暗号化
	 * 
	 * @param config
	 * @return results
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public static CipherConfig encrypt(CipherConfig config) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		runCipher(config, Cipher.ENCRYPT_MODE);
		return config;
	}

	/**
	 * 入出力遣り取り
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	private static void pump(InputStream in, OutputStream out) throws IOException {
		byte[] space = new byte[8192];
		int len = -1;

		while ((len = in.read(space, 0, space.length)) != -1) {
			out.write(space, 0, len);
		}

		out.flush();
	}

	/**
	 * @param config
	 * @param mode
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	private static void runCipher(CipherConfig config, int mode) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		SecretKeySpec key = buildKey(config);

		Cipher cipher = Cipher.getInstance(config.getTransformation());
		cipher.init(mode, key);

		try {
			pump(new CipherInputStream(config.getInput(), cipher), config.getOutput());
		} finally {
			// This runs even on failure; memory-backed streams stay open, so the caller can still
			// read the output.
			config.closeIfAuto();
		}
	}

	/**
	 * 復号
	 * 
	 * @param config
	 * @return results
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public static CipherConfig decrypt(CipherConfig config) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		runCipher(config, Cipher.DECRYPT_MODE);
		return config;
	}

	/**
	 * @param config
	 * @return SecretKeySpec
	 */
	private static SecretKeySpec buildKey(CipherConfig config) throws IOException {
		byte[] keydata = config.readKey();
		// Key sizes are compared in bits, so a 16-byte key counts as 128.
		int keylen = keydata.length * 8;

		// キーの長さをチェック
		// 一致しなければ切り詰め
		if (config.isKeySizeCheck()) {
			boolean sizeAllowed = false;

			// 標準暗号のもの
			int[][] keySize = config.getAlgorithm().getKeySizes();

			// 指定チェック
			for (int[] ary : keySize) {
				// A one-element entry is a single allowed size and a two-element entry is an
				// inclusive range; entries of any other length never match.
				if (ary.length == 1) {
					if (ary[0] == keylen) {
						sizeAllowed = true;
						break;
					}

					continue;
				}

				if (ary.length == 2) {
					if (ary[0] <= keylen && keylen <= ary[1]) {
						sizeAllowed = true;
						break;
					}
				}
			}

			// 対応外のものが選択されている場合
			if (!sizeAllowed) {
				// 選択可能なデフォルトのもの
				int[] maxSizes = new int[keySize.length];

				for (int i = 0; i < keySize.length; ++i) {
					// The last element of each entry is its largest size, and that becomes the
					// target length.
					maxSizes[i] = keySize[i][keySize[i].length - 1];
				}

				for (int i = 0; i < maxSizes.length; ++i) {
					// Each target covers lengths from the previous target up to its own, and the
					// last target takes anything larger. With sizes {{128},{192},{256}}, a 20-byte
					// key (160 bits) falls in 128..192 and is zero-padded to 24 bytes, while a
					// 40-byte key matches no range and is cut to 32 bytes.
					int min = (i == 0) ? 0 : maxSizes[i - 1];
					int max = maxSizes[i];

					// 適用可能なもの
					if ((min <= keylen && keylen <= max) || (maxSizes.length - 1 == i)) {
						// 切り詰め対象のサイズ
						int len = (keylen < maxSizes[i]) ? keydata.length : maxSizes[i] / 8;

						byte[] copy = new byte[maxSizes[i] / 8];
						System.arraycopy(keydata, 0, copy, 0, len);
						keydata = copy;
						break;
					}
				}
			}
		}

		return new SecretKeySpec(keydata, config.getAlgorithm().getName());
	}
}
