package com.welribex.framework.exception;

/**
 * Thrown when an entity class has no field marked as its primary key.
 */
public class PrimaryKeyUndefinedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PrimaryKeyUndefinedException(String message) {
		super(message);
	}
}
