package com.welribex.framework.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Messages from the "messages" bundle on the classpath, in the current locale.
 */
public abstract class MessageUtils {

	/**
	 * The message for key, or defaultMessage when there is no bundle or no such key.
	 */
	public static String getLocaleMessage(String key, String defaultMessage) {
		try {
			return ResourceBundle.getBundle("messages", LocaleContextHolder.getLocale()).getString(key);
		} catch (MissingResourceException e) {
			return defaultMessage;
		}
	}
}
