/*
 * Header name and JSON value that switch request binding from parameters to body.
 */
package com.welribex.framework.restful;

public interface ResourceActionHandler {
	public static final String X_REQUEST_FORMAT = "x-request-format";
	public static final String APPLICATION_JSON = "application/json";
}
