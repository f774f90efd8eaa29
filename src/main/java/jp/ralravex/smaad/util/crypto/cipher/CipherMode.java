/*
 * Cipher modes, each carrying the mode name as written in a cipher transformation.
 */
package jp.ralravex.smaad.util.crypto.cipher;

public enum CipherMode {
	NONE("NONE"),
	ECB("ECB");

	private final String name;

	private CipherMode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
