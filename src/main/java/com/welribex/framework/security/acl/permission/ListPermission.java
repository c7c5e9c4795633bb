/*
 * Single-bit permission with mask 1, the lowest bit, shared through INSTANCE.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class ListPermission extends IntegerPermission {
	private final static int POWER_VALUE = 1;
	
	public final static IntegerPermission INSTANCE = new ListPermission();

	public ListPermission() {
		super(POWER_VALUE);
	}

}
