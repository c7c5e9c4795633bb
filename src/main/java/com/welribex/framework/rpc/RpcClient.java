/*
 * Invokes a method by name with positional arguments and returns its result.
 */
package com.welribex.framework.rpc;

public interface RpcClient {
	public Object callMethod(String method, Object[] args);
}
