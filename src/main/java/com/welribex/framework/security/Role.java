/*
 * A named role with an identifier, serializable like User.
 */
package com.welribex.framework.security;

import java.io.Serializable;

public interface Role extends Serializable {
	public String getId();

	public String getName();
}
