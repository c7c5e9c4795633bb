/*
 * True for null or "", false for a blank " ".
 */
package com.welribex.framework.util;

public abstract class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
