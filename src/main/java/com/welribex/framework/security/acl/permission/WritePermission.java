/*
 * Combined permission with mask create | delete | modify = 4 | 8 | 16 = 28; it excludes the read
 * and list bits.
 */
package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

public final class WritePermission extends IntegerPermission {
	
	public final static IntegerPermission INSTANCE = new WritePermission();
	
	public WritePermission() {
		super(new CreatePermission().union(new DeletePermission()).union(new ModifyPermission()).powerValue());
	}

}
