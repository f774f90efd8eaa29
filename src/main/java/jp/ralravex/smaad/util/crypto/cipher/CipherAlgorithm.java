package jp.ralravex.smaad.util.crypto.cipher;

/**
 * Cipher algorithms with their allowed key sizes in bits: a one-element entry is one size, a
 * two-element entry a range.
 */
public enum CipherAlgorithm {
	Blowfish("Blowfish", new int[][] { { 32, 448 } });

	private final String name;
	private final int[][] keySizes;

	private CipherAlgorithm(String name, int[][] keySizes) {
		this.name = name;
		this.keySizes = keySizes;
	}

	public String getName() {
		return name;
	}

	public int[][] getKeySizes() {
		return keySizes;
	}
}
