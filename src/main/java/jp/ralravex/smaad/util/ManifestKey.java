/*
 * Meta-data key names for the app's manifest; each constant's text is its own name, so a key
 * passed to ManifestReader.getMetaData reads the entry of that exact name.
 */
package jp.ralravex.smaad.util;

/**
 * Names of the manifest meta-data the SDK reads.
 */
public final class ManifestKey {
    public static final String SMAAD_APP_ID = "SMAAD_APP_ID";
    public static final String SMAAD_SCHEME = "SMAAD_SCHEME";
    public static final String SMAAD_HOST = "SMAAD_HOST";
    public static final String SMAAD_URL = "SMAAD_URL";
    public static final String SMAAD_PACKAGENAME = "SMAAD_PACKAGENAME";
    public static final String SMAAD_CHECK_MOBILEIDENTITY = "SMAAD_CHECK_MOBILEIDENTITY";
    public static final String SMAAD_CHECK_NATURALINFLOW = "SMAAD_CHECK_NATURALINFLOW";
    public static final String SMAAD_USE_ADVERTISING_ID = "SMAAD_USE_ADVERTISING_ID";
}
