/*
 * Unchecked exception built on commons-lang NestableRuntimeException; its four constructors mirror
 * the parent's, covering no detail, a message, a cause, or both.
 */
package com.welribex.framework.exception;

import org.apache.commons.lang.exception.NestableRuntimeException;

public class NotUniqueException extends NestableRuntimeException {
	private static final long serialVersionUID = 7817596825753332685L;

	public NotUniqueException() {
        super();
    }

    public NotUniqueException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public NotUniqueException(String msg) {
        super(msg);
    }

    public NotUniqueException(Throwable cause) {
        super(cause);
    }
}
