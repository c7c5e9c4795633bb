/*
 * Per-request view given to handlers: the resource and action that pick the handler method,
 * request parameters, the raw servlet request and response, and a mutable attribute map for
 * passing values along.
 */
package com.welribex.framework.restful;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RestfulHandleContext {
	public String getResource();

	public String getAction();

	public String getParameter(String param);

	public String[] getParameterValues(String param);

	public HttpServletRequest getHttpServletRequest();

	public HttpServletResponse getHttpServletResponse();

	public Map<String, Object> getAttributes();

	public Object getAttribute(String key);

	public void setAttribute(String key, Object value);

	public void removeAttribute(String key);
}
