/*
 * Splits the path info into module, resource and action, looks up the handler by module, and runs
 * it with a new context installed as the current one. The handler's result goes to write, which
 * turns any result that is not a ResponseEntity into a JSON response first. The finally block
 * removes the current context even when the handler throws.
 */
package com.welribex.framework.restful;

import com.welribex.framework.util.RestfulHandlerHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.HttpRequestHandler;

/**
 * Serves /service/restful/{module}/{resource}/{action}: the handler registered for the module
 * processes the request in a RestfulHandleContext set as the current one for the call.
 */
public class RestfulRequestDispatcher implements HttpRequestHandler {

	@Autowired
	private RestfulRequestHandlerRegistry registry;

	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// For example, "/Note/collection/list" gives Note, collection and list; StringUtils.split
		// drops empty tokens, so extra slashes add no empty parts, and a missing path info gives
		// an empty array.
		String[] parts = StringUtils.split(StringUtils.defaultString(request.getPathInfo()), '/');
		String module = part(parts, 0);
		// An empty path leaves module null, which is answered with 404 without looking up the
		// registry.
		RestfulRequestHandler handler = module == null ? null : registry.getRestfulHandler(module);
		if (handler == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No restful handler for module '" + module + "'");
			return;
		}
		RestfulSessionFactory.initCurrentContext(new HttpRestfulHandleContext(request, response, part(parts, 1), part(parts, 2)));
		try {
			write(handler.processRequest(RestfulSessionFactory.getCurrentContext()), response);
		} finally {
			RestfulSessionFactory.destroyCurrentContext();
		}
	}

	private static String part(String[] parts, int i) {
		// Missing parts are null, so a path with only the module gives a null resource and a null
		// action.
		return i < parts.length ? parts[i] : null;
	}

	/**
	 * A ResponseEntity is written as it is, a String body as UTF-8; any other result as JSON.
	 */
	private static void write(Object result, HttpServletResponse response) throws IOException {
		// A null result writes nothing and leaves the response's status and body as they are.
		if (result == null) {
			return;
		}
		if (!(result instanceof ResponseEntity)) {
			result = RestfulHandlerHelper.createJSONResponse(result);
		}
		ResponseEntity<?> entity = (ResponseEntity<?>) result;
		response.setStatus(entity.getStatusCode().value());
		for (Map.Entry<String, List<String>> header : entity.getHeaders().entrySet()) {
			for (String value : header.getValue()) {
				response.addHeader(header.getKey(), value);
			}
		}
		Object body = entity.getBody();
		if (body instanceof String) {
			// A content type set on the entity is kept; only a String body without one is marked
			// text/plain in UTF-8.
			if (entity.getHeaders().getContentType() == null) {
				response.setContentType("text/plain;charset=UTF-8");
			}
			// The String is encoded here so that the byte branch below writes it.
			body = ((String) body).getBytes("UTF-8");
		}
		if (body instanceof byte[]) {
			response.getOutputStream().write((byte[]) body);
		}
	}
}
