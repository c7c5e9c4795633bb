/*
 * Single-bit permission with mask 1 << 4 = 16, shared through the INSTANCE constant.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class ModifyPermission extends IntegerPermission {
	private final static int POWER_VALUE = 1 << 4;
	
	public final static IntegerPermission INSTANCE = new ModifyPermission();

	public ModifyPermission() {
		super(POWER_VALUE);
	}

}
