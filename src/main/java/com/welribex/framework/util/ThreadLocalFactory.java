package com.welribex.framework.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands out thread locals and remembers them, so that a thread can clear all of them at once.
 */
public abstract class ThreadLocalFactory {
	private static final List<ThreadLocal<?>> threadLocals = new CopyOnWriteArrayList<ThreadLocal<?>>();

	public static ThreadLocal<?> createThreadLocal() {
		ThreadLocal<Object> threadLocal = new ThreadLocal<Object>();
		threadLocals.add(threadLocal);
		return threadLocal;
	}

	/**
	 * Clears, for the calling thread only, every thread local handed out.
	 */
	public static void cleanAllThreadLocals() {
		for (ThreadLocal<?> threadLocal : threadLocals) {
			threadLocal.remove();
		}
	}
}
