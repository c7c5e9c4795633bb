/*
 * Looks up module handlers by name. Each module maps to at most one handler held in a plain
 * HashMap, so registering a second handler with the same module replaces the first, and
 * unregistering removes whatever is stored under that module name.
 */
package com.welribex.framework.restful;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestfulRequestHandlerRegistry {
	private final static Log log = LogFactory
			.getLog(RestfulRequestHandlerRegistry.class);
	Map<String, RestfulRequestHandler> table = new HashMap<String, RestfulRequestHandler>();

	public void register(RestfulRequestHandler handler) {
		log.debug("register restful handler:" + handler.getModule());
		table.put(handler.getModule(), handler);
	}

	public void unregister(RestfulRequestHandler handler) {
		log.debug("unregister restful handler:" + handler.getModule());
		table.remove(handler.getModule());
	}

	public RestfulRequestHandler getRestfulHandler(String module) {
		return table.get(module);
	}
}
