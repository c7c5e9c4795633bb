package com.welribex.jsonrpc.client;

/**
 * Thrown when a JSON-RPC call cannot be made or its answer cannot be read.
 */
public class ClientError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ClientError(String message) {
		super(message);
	}

	public ClientError(Throwable cause) {
		super(cause);
	}
}
