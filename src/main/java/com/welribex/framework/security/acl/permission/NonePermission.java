/*
 * Empty permission with mask 0; every mask includes it, since inclusion of 0 always passes.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public class NonePermission extends IntegerPermission {
	private final static int POWER_VALUE = 0;
	public final static IntegerPermission INSTANCE = new NonePermission();

	public NonePermission() {
		super(POWER_VALUE);
	}

}
