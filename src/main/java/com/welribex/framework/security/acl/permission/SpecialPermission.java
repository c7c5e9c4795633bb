/*
 * Single-bit permission with mask 1 << 12 = 4096, shared through the INSTANCE constant.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class SpecialPermission extends IntegerPermission {

	
	
	private final static int POWER_VALUE = 1 << 12;

	public final static IntegerPermission INSTANCE = new SpecialPermission();  

	public SpecialPermission() {
		super(POWER_VALUE);
	}
	
}
