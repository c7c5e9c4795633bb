/*
 * Supplies the same fixed SYSTEM user as the current user on every call, for work done by the
 * application itself.
 */
package com.welribex.framework.security;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.core.token.Token;

public class ApplicationThreadUserFactory implements ThreadUserFactory {

	@Override
	public User currentUser() {
		return SYSTEM;
	}

	/**
	 * Most getters return null, including roles, groups and tokens, so callers must handle null
	 * collections; the only non-null strings are the nick name, user name and a fixed user id.
	 */
	public final static User SYSTEM = new User() {

		private static final long serialVersionUID = 6431691264162425469L;

		@Override
		public String getDomainId() {
			return null;
		}

		@Override
		public Collection<Group> getGroups() {
			return null;
		}

		@Override
		public String getLoginId() {
			return null;
		}

		@Override
		public String getPersonId() {
			return null;
		}

		@Override
		public Collection<Role> getRoles() {
			return null;
		}

		@Override
		public String getNickName() {
			return "System";
		}

		@Override
		public String getUserId() {
			return "de4370b7b9f04204acc8f258a2340552";
		}

		@Override
		public String getUserName() {
			return "SYSTEM";
		}

		@Override
		public String getAvatar() {
			return null;
		}

		@Override
		public <T> T getAttribute(String name, Class<T> requiredType) {
			return null;
		}

		@Override
		public Collection<Token> getTokens() {
			return null;
		}

		@Override
		public String getEmail() {
			return null;
		}

		@Override
		public String getMobile() {
			return null;
		}

		@Override
		public String getWeixin() {
			return null;
		}

		@Override
		public Map<String, Object> getAttributes() {
			// A new empty map on each call, so attributes put into it are not kept.
			return Maps.newHashMap();
		}

	};

}
