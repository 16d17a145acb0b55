/*
 * Stand-in for the Mixpanel SDK's Base64 helper: real Base64, handed on to android.util.Base64.
 */
package com.mixpanel.android.util;

import android.util.Base64;

public class Base64Coder {

	/** Base64 of the bytes, on one line. */
	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	/** The bytes of a Base64 text; throws IllegalArgumentException when the text is not Base64. */
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
