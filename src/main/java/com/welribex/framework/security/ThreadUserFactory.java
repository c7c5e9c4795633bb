/*
 * Supplies the user on whose behalf the current thread works.
 */
package com.welribex.framework.security;

public interface ThreadUserFactory {
	public User currentUser();
}
