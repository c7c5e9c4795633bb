/*
 * A BusinessException subtype whose two constructors pass a message, or a message and a cause, to
 * the parent; it adds nothing else.
 */
package com.welribex.framework.exception;

/**
 * 当流程中需要某些业务对象，但无法正常获得时抛出此异常
 */
public class NotFoundBusinessObjectException extends BusinessException {

	private static final long serialVersionUID = -302084927091449064L;

	public NotFoundBusinessObjectException(String message) {
		super(message);
	}

	public NotFoundBusinessObjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
