/*
 * Extends StreamBuffer with the settings one cipher run needs: algorithm, mode, padding and a key
 * stream. CipherRunner reads the transformation string and the key bytes from it, so the key and
 * the input must be set before that call.
 */
package jp.ralravex.smaad.util.crypto.cipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import jp.ralravex.smaad.util.crypto.StreamBuffer;

public class CipherConfig extends StreamBuffer {

	private CipherAlgorithm algorithm = CipherAlgorithm.Blowfish;

	private CipherMode mode = CipherMode.NONE;

	private CipherPadding padding = CipherPadding.NONE;

	/**
	 * There is no setter here; while this is true, CipherRunner checks the key length against the
	 * algorithm's sizes.
	 */
	private boolean keySizeCheck = true;

	private boolean keyIsMemory = false;

	private InputStream keyStream = null;

	// *********************************************************************
	// - setter
	// *********************************************************************
	public void setMode(CipherMode mode) {
		this.mode = mode;
	}

	public void setPadding(CipherPadding padding) {
		this.padding = padding;
	}

	public void setAlgorithm(CipherAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	public void setKeyStream(InputStream stream) {
		this.keyIsMemory = (stream != null && stream instanceof ByteArrayInputStream);
		this.keyStream = stream;
	}

	public void setKeyText(String keyText) throws UnsupportedEncodingException {
		// The key text is encoded with the same charset as the input text, so changing the charset
		// changes the key bytes.
		setKeyStream(new ByteArrayInputStream(keyText.getBytes(getCharset())));
	}

	public CipherAlgorithm getAlgorithm() {
		return algorithm;
	}

	/**
	 * @return CipherTransformation
	 */
	public String getTransformation() {
		// When both are NONE only the algorithm name is used; otherwise all three names are joined
		// with slashes, even if just one of mode or padding is NONE.
		if (mode == CipherMode.NONE && padding == CipherPadding.NONE) {
			return algorithm.getName();
		}

		return algorithm.getName() + "/" + mode.getName() + "/" + padding.getName();
	}

	public boolean isKeySizeCheck() {
		return keySizeCheck;
	}

	/********************************************************************************
	 * @return 配列
	 */
	public byte[] readKey() throws IOException {
		if (keyStream == null) {
			throw new IOException("no key stream");
		}

		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] space = new byte[8196];
			int len = -1;

			// Reads the stream to its end and so consumes it: a second call on the same in-memory
			// key yields an empty array.
			while ((len = keyStream.read(space, 0, space.length)) > -1) {
				bo.write(space, 0, len);
			}

			return bo.toByteArray();
		} catch (Exception e) {
			throw new IOException("key stream not readable", e);
		}
	}
}
