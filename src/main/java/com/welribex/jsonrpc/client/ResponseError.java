package com.welribex.jsonrpc.client;

/**
 * Thrown if an error occurred service side during the JSON RPC call.
 * 
 *
 */
public class ResponseError extends ClientError {

	private static final long serialVersionUID = 1L;

	/**
	 * Service side trace
	 */
	private String trace;

	/**
	 * Constructor.
	 * 
	 * @param code
	 *            Service side code
	 * @param message
	 *            Service side message
	 * @param trace
	 *            Service side trace
	 */
	public ResponseError(final Integer code, final String message, final String trace) {
		// The trace is kept out of the message and is read through getTrace.
		super(formatMessage(code, message, trace));
		this.trace = trace;
	}

	/**
	 * Returns a formatted error message given a the JSON RPC error code and
	 * message.
	 * 
	 * @param code
	 *            the JSON RPC error code
	 * @param message
	 *            the JSON RPC error message
	 * @return JSON RPC error code and message in a single string
	 */
	private static String formatMessage(final Integer code, final String message, final String trace) {
		// For example, code 500 and message "boom" give "JSONRPC response error code 500: \nCaused
		// by boom". With no code, the code part is left out.
		String result = "JSONRPC response error";
		if (code != null) {
			result = result + " code " + code.toString();
		}
		result = result + ": ";
		if (message != null) {
			result = result + "\nCaused by " + message;
		}

		
		return result;
	}

	public String getTrace() {
		return trace;
	}

	
}
