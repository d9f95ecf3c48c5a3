package com.pribevan.mars.core.common.utils;

import android.util.Base64;

public class Base64Kit {
	/**
	 * URL-safe alphabet ('-' and '_'), no padding and no line breaks.
	 */
	public static String Urlsafe_Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public static String Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Standard alphabet with the trailing '=' padding left off.
	 */
	public static String Trimmed_Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * Decodes text with or without padding; bad input throws IllegalArgumentException.
	 */
	public static byte[] Trimmed_Decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
