/*
 * Single-bit permission with mask 1 << 5 = 32, shared through the INSTANCE constant.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class ExecutePermission extends IntegerPermission {
	private final static int POWER_VALUE = 1 << 5;
	
	public final static IntegerPermission INSTANCE = new ExecutePermission();

	public ExecutePermission() {
		super(POWER_VALUE);
	}

}
