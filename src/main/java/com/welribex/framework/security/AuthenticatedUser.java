/*
 * A user who has passed Spring Security authentication, with remote address and role and group
 * checks.
 */
package com.welribex.framework.security;

import org.springframework.security.core.Authentication;

public interface AuthenticatedUser extends User, Authentication {

	public String getRemoteAddress();

	public Authentication getAuthentication();

	public boolean isAnonymousUser();

	public boolean hasRole(String role);

	public boolean hasGroup(String group);
}
