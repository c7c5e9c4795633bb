/*
 * Empty abstract class with no members, so it cannot be instantiated.
 */
package com.welribex.framework.security.acl;

public abstract class PermissionUtil {
}
