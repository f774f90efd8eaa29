/*
 * Hash algorithms, each with the name MessageDigest.getInstance looks up.
 */
package jp.ralravex.smaad.util.crypto.hash;

public enum HashAlgorithm {
	SHA1("SHA-1");

	private final String name;

	private HashAlgorithm(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
