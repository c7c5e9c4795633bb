/*
 * Serializable profile of a user: identifiers, display names, contact details, roles, groups,
 * tokens and free-form attributes.
 */
package com.welribex.framework.security;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface User extends Serializable {

	public String getPersonId();

	public String getUserId();

	public String getDomainId();

	public String getUserName();

	public String getNickName();

	public String getLoginId();

	public String getAvatar();

	public String getEmail();

	public String getMobile();

	public String getWeixin();

	public Collection<Role> getRoles();

	public Collection<Group> getGroups();

	public Collection<?> getTokens();

	/**
	 * Typed lookup of a named attribute; the SYSTEM user returns null for every name.
	 */
	public <T> T getAttribute(String name, Class<T> requiredType);

	public Map<String, Object> getAttributes();
}
