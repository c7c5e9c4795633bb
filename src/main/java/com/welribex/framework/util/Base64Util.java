/*
 * Encodes text as Base64 of its UTF-8 bytes and decodes it back the same way. The fixed charset
 * means the platform's default charset never changes the result.
 */
package com.welribex.framework.util;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 of a string's UTF-8 bytes, and back.
 */
public abstract class Base64Util {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encodeString(String text) {
		return Base64.encodeBase64String(text.getBytes(UTF8));
	}

	public static String decodeString(String base64) {
		return new String(Base64.decodeBase64(base64), UTF8);
	}
}
