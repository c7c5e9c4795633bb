/*
 * Carries one request through a RESTful handler: the servlet request and response, the resource
 * and action taken from the path, and an attribute map for that request only. Parameter lookups go
 * straight to the servlet request, so they see query-string and form parameters alike.
 */
package com.welribex.framework.restful;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of one HTTP request to a RESTful handler: parameters from the request, attributes in
 * a map of its own.
 */
public class HttpRestfulHandleContext implements RestfulHandleContext {
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final String resource;
	private final String action;
	/**
	 * A plain HashMap, because the dispatcher builds a new context for each request.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public HttpRestfulHandleContext(HttpServletRequest request, HttpServletResponse response, String resource, String action) {
		this.request = request;
		this.response = response;
		this.resource = resource;
		// The dispatcher passes null for resource or action when the path has fewer parts.
		this.action = action;
	}

	public String getResource() {
		return resource;
	}

	public String getAction() {
		return action;
	}

	public String getParameter(String param) {
		// Returns only the first value of a repeated parameter; getParameterValues returns them
		// all.
		return request.getParameter(param);
	}

	public String[] getParameterValues(String param) {
		return request.getParameterValues(param);
	}

	public HttpServletRequest getHttpServletRequest() {
		return request;
	}

	public HttpServletResponse getHttpServletResponse() {
		return response;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void removeAttribute(String key) {
		attributes.remove(key);
	}
}
