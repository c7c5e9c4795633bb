/*
 * A named user group with an identifier, serializable like User.
 */
package com.welribex.framework.security;

import java.io.Serializable;

public interface Group extends Serializable {
	public String getId();

	public String getName();

}
