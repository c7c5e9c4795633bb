/*
 * Handler contract: getModule names the registry key and processRequest receives each request's
 * context and returns its result.
 */
package com.welribex.framework.restful;

public interface RestfulRequestHandler {
	static final String X_REQUEST_FORMAT = "x-request-format";
	static final String X_ACCEPT_FORMAT = "x-accept-format";
	static final String APPLICATION_JSON = "application/json";

	public String getModule();

	public Object processRequest(RestfulHandleContext context);
}
