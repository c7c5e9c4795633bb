/*
 * Describes an ACL resource by id and name, with its own resource equality.
 */
package com.welribex.framework.security.acl;

public interface Resource {
	public String getResourceId();
	public String getResourceName();
	public boolean equals(Resource res);
}
