/*
 * Marker type for permission implementations; it declares no members.
 */
package com.welribex.framework.security.acl;

public interface Permission {
}
