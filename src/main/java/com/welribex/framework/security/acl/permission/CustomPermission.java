package com.welribex.framework.security.acl.permission;

import com.welribex.framework.security.acl.IntegerPermission;

// Permission with a caller-defined power value
public class CustomPermission extends IntegerPermission {
	/**
	 * The power is taken as given, with no range check.
	 */
	public CustomPermission(int power) {
		super(power);
	}
}
