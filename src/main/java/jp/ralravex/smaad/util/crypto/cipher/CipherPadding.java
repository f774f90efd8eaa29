package jp.ralravex.smaad.util.crypto.cipher;

public enum CipherPadding {
	NONE("NoPadding"),
	// PKCS#7 on 8-byte blocks is PKCS#5, and only the latter name is known to every provider
	// (the JDK's refuses "PKCS7Padding").
	PKCS7Padding("PKCS5Padding");

	private final String name;

	private CipherPadding(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
