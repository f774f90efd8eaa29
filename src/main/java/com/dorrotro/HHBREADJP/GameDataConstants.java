package com.dorrotro.HHBREADJP;

/**
 * Holds only static constant values.
 */
public class GameDataConstants {

    public static final String CONFIGINFO = "google";

    public final static int HANGAME_ID_PROVIDER			= 1; 
    
    // Public key for Google Play in-app billing.
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

}
