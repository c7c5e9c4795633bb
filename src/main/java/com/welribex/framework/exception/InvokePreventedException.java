package com.welribex.framework.exception;

/**
 * Checked exception, so callers must catch or declare it; all four Throwable constructor forms are
 * provided.
 */
public class InvokePreventedException extends Exception {

	private static final long serialVersionUID = 1736053732677707135L;

	/**
	 * Creates a new instance of <code>InvokePreventedException</code> without
	 * detail message.
	 */
	public InvokePreventedException() {
	}

	/**
	 * Constructs an instance of <code>InvokePreventedException</code> with the
	 * specified detail message.
	 * 
	 * @param message
	 *            the detail message.
	 */
	public InvokePreventedException(String message) {
		super(message);
	}

	public InvokePreventedException(Throwable cause) {
		super(cause);
	}

	public InvokePreventedException(String message, Throwable cause) {
		super(message, cause);
	}
}
