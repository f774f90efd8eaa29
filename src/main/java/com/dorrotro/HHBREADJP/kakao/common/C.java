package com.dorrotro.HHBREADJP.kakao.common;

/**
 * Ids the game hands to native code.
 */
public class C {

	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
}
