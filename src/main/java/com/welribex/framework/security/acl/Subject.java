/*
 * Identifies an ACL subject by its id plus a prefix naming its kind.
 */
package com.welribex.framework.security.acl;

public interface Subject {
	public String getSubjectId();
	public String getPrefix();
}
