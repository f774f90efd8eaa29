package net.jalnedor.appdriver.sdk.compress;

/**
 * A failure inside the SDK, carrying the exception that caused it.
 */
public final class SdkException extends Exception {
    public SdkException(Throwable cause) {
        super(cause);
    }
}
