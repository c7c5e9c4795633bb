/*
 * Custom permission with mask 1 << 6 = 64, shared through the INSTANCE constant.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class OwnerPermission extends CustomPermission {
	private final static int POWER_VALUE = 1 << 6;
	
	public final static IntegerPermission INSTANCE = new OwnerPermission();

	public OwnerPermission() {
		super(POWER_VALUE);
	}

}
