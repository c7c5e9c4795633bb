/*
 * Single-bit permission with mask 1 << 3 = 8, shared through the INSTANCE constant.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class DeletePermission extends IntegerPermission {
	private final static int POWER_VALUE = 1 << 3;
	
	public final static IntegerPermission INSTANCE = new DeletePermission();

	public DeletePermission() {
		super(POWER_VALUE);
	}

}
