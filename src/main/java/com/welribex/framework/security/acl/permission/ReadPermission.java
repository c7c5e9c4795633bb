/*
 * Single-bit permission with mask 1 << 1 = 2, shared through the INSTANCE constant.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class ReadPermission extends IntegerPermission {
	private final static int POWER_VALUE = 1 << 1;
	
	public final static IntegerPermission INSTANCE = new ReadPermission();

	public ReadPermission() {
		super(POWER_VALUE);
	}

}
