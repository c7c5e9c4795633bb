/*
 * Permission whose mask 0xfffffff sets the low 28 bits, covering bits 0 through 6 and 12 used
 * here.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class AllPermission extends IntegerPermission {
	
	
	private final static int POWER_VALUE = 0xfffffff;

	public final static IntegerPermission INSTANCE = new AllPermission();  

	public AllPermission() {
		super(POWER_VALUE);
	}

}
