/*
 * Holds the input and output streams that a cipher run reads from and writes to, plus the charset
 * used to turn strings into bytes and back. Each setter records whether its stream is an in-memory
 * byte array. That flag decides which streams closeStreams may close, and whether getOutputText
 * and getOutputBytes can return anything. getOutput creates a byte-array output lazily, so a
 * caller that never sets one can read the result from memory afterwards.
 */
package jp.ralravex.smaad.util.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public abstract class StreamBuffer {
	/**
	 * Used by the string conversions here and in subclasses; a null or empty value falls back to
	 * the platform default encoding.
	 */
	protected String charset = "UTF-8";

	/**
	 * True only for ByteArrayInputStream input, which closeStreams leaves open.
	 */
	private boolean inputIsMemory = false;
	protected InputStream input = null;

	/**
	 * True only for ByteArrayOutputStream output; it gates the getOutput readers and keeps the
	 * stream from being closed.
	 */
	private boolean outputIsMemory = false;
	protected OutputStream output = null;

	private boolean autoClose = true;

	/********************************************************************************
	 * @param bytes
	 *            バイト配列
	 * @return 十六進文字列に変換<br>
	 */
	public static String toHex(byte[] bytes) {
		StringBuffer buff = new StringBuffer();
		for (byte b : bytes) {
			// Masking drops sign extension, so byte -1 becomes 255 and prints as ff rather than
			// ffffffff.
			int tmp = b & 0xFF;
			String hex = Integer.toHexString(tmp);
			// Values below 16 give one digit, e.g. 10 gives a, so a leading 0 keeps two characters
			// per byte: 0a.
			if (hex.length() != 2) {
				buff.append("0");
			}
			buff.append(hex);
		}
		return buff.toString();
	}

	public String getCharset() {
		return charset;
	}

	/********************************************************************************
	 * @param in
	 *            InputStream
	 */
	public void setInput(InputStream in) {
		inputIsMemory = in != null && in instanceof ByteArrayInputStream;
		input = in;
	}

	/********************************************************************************
	 * @param out
	 *            OutputStream
	 */
	public void setOutput(OutputStream out) {
		outputIsMemory = out != null && out instanceof ByteArrayOutputStream;
		output = out;
	}

	/********************************************************************************
	 * @param string
	 *            文字列
	 * @throws UnsupportedEncodingException
	 *             スローUnsupportedEncodingException例外
	 */
	public void setInputString(String string) throws UnsupportedEncodingException {
		// A null string throws NullPointerException from getBytes.
		setInput(charset != null && charset.length() != 0 ? new ByteArrayInputStream(string.getBytes(charset)) : new ByteArrayInputStream(string.getBytes()));
	}

	/********************************************************************************
	 * @param bytes
	 *            バイト配列
	 */
	public void setInputBytes(byte[] bytes) {
		setInput(new ByteArrayInputStream(bytes));
	}

	/********************************************************************************
	 * @param bytes
	 *            バイト配列
	 * @param offset
	 *            開始位置
	 * @param length
	 *            長さ
	 */
	public void setInputRange(byte[] bytes, int offset, int length) {
		// The range is copied into its own array; a negative length or a range outside bytes
		// throws before the input is replaced.
		byte[] tmp = new byte[length];
		System.arraycopy(bytes, offset, tmp, 0, length);
		setInput(new ByteArrayInputStream(tmp));
	}

	/********************************************************************************
	 * @return 入力ストリーム
	 */
	public InputStream getInput() {
		return input;
	}

	/********************************************************************************
	 * @param bytes
	 *            バイト配列
	 * @throws IOException
	 *             スローIOException例外
	 */
	public void setOutputBytes(byte[] bytes) throws IOException {
		// The stream starts out holding these bytes, so anything written later through getOutput
		// is appended after them.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		bo.write(bytes);
		setOutput(bo);
	}

	/********************************************************************************
	 * @return 出力ストリーム
	 */
	public OutputStream getOutput() {
		if (output == null) {
			setOutput(new ByteArrayOutputStream());
		}

		return output;
	}

	public boolean isAutoClose() {
		return autoClose;
	}

	/********************************************************************************
	 * 自動クローズが有効な場合、ストリームを閉じます。
	 */
	public void closeIfAuto() {
		if (isAutoClose()) {
			closeStreams();
		}
	}

	/********************************************************************************
	 * メモリ上でない入出力ストリームを閉じ、リソースの解放を行います。
	 */
	public void closeStreams() {
		try {
			// Memory streams are neither closed nor nulled, so results stay readable after
			// closeIfAuto; close failures are ignored.
			if (output != null && !outputIsMemory) {
				output.close();
				output = null;
			}
		} catch (Exception e) {
		}

		try {
			if (input != null && !inputIsMemory) {
				input.close();
				input = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 破棄時にストリームを閉じます。
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		closeStreams();
	}

	/********************************************************************************
	 * @return 文字コードに従った文字列
	 */
	public String getOutputText() {
		// Returns null when there is no output, when the output is a non-memory stream, or when
		// the charset is unknown.
		if (output == null || !outputIsMemory) {
			return null;
		}

		try {
			ByteArrayOutputStream bo = (ByteArrayOutputStream) output;
			return charset != null && charset.length() != 0 ? new String(bo.toByteArray(), charset) : new String(bo.toByteArray());
		} catch (Exception ex) {
			return null;
		}
	}

	/********************************************************************************
	 * @return バイト配列
	 */
	public byte[] getOutputBytes() {
		if (output == null || !outputIsMemory) {
			return null;
		}

		try {
			ByteArrayOutputStream bo = (ByteArrayOutputStream) output;
			return bo.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
