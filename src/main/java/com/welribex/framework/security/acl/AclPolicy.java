/*
 * Contract for checking and looking up a subject's integer permission on a resource.
 */
package com.welribex.framework.security.acl;

public interface AclPolicy {
	public boolean checkAccess(Resource res, Subject actObj,
			IntegerPermission action);

	public IntegerPermission getPermission(Resource res, Subject actObj);

}
