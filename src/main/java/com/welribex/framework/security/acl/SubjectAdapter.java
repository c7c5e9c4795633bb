/*
 * Wraps a user, role or group as an ACL subject. It takes the object's id and pairs it with the
 * prefix constant matching the constructor used, so equal ids from different kinds can be told
 * apart by prefix.
 */
package com.welribex.framework.security.acl;

import com.welribex.framework.security.Group;
import com.welribex.framework.security.Role;
import com.welribex.framework.security.User;

public class SubjectAdapter implements Subject {
	public static final String ROLE_PREFIX = "ROLE_";
	public static final String GROUP_PREFIX = "GROUP_";
	public static final String USER_PREFIX = "USER_";
	/**
	 * Set once by a constructor and never changed, since the class has no setters.
	 */
	private String subjectId;
	private String prefix;
	public SubjectAdapter(User obj) {
		this.subjectId = obj.getUserId();
		this.prefix = USER_PREFIX;
	}
	public SubjectAdapter(Role obj) {
		this.subjectId = obj.getId();
		this.prefix = ROLE_PREFIX;
	}
	public SubjectAdapter(Group obj) {
		this.subjectId = obj.getId();
		this.prefix = GROUP_PREFIX;
	}

	@Override
	public String getSubjectId() {
		return this.subjectId;
	}
	@Override
	public String getPrefix() {
		return this.prefix;
	}
}
