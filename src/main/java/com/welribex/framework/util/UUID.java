package com.welribex.framework.util;

public abstract class UUID {

	/**
	 * A random UUID as 32 lower-case hex digits, without dashes.
	 */
	public static String generateUUID() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}
}
