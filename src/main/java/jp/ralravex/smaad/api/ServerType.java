package jp.ralravex.smaad.api;

/**
 * The servers the SDK talks to, each with the protocol version it sends as "v".
 */
public enum ServerType {
    Advertiser("1");

    private final String version;

    private ServerType(final String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
