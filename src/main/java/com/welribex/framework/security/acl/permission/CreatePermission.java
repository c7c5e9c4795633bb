/*
 * Single-bit permission with mask 1 << 2 = 4, shared through the INSTANCE constant.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class CreatePermission extends IntegerPermission {
	private final static int POWER_VALUE = 1 << 2;
	
	public final static IntegerPermission INSTANCE = new CreatePermission();

	public CreatePermission() {
		super(POWER_VALUE);
	}

}
