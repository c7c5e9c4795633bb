/*
 * Holds the current request context per thread; call destroyCurrentContext after each request so a
 * reused thread does not expose the previous context.
 */
package com.welribex.framework.restful;

public class RestfulSessionFactory {
	public final static ThreadLocal<RestfulHandleContext> session = new ThreadLocal<RestfulHandleContext>();

	public static RestfulHandleContext getCurrentContext() {
		return session.get();
	}

	public static void initCurrentContext(RestfulHandleContext context) {
		session.set(context);
	}

	public static void destroyCurrentContext() {
		session.remove();

	}
}
