/*
 * Unchecked exception built on commons-lang NestableRuntimeException, with four constructors that
 * pass message and cause straight to the parent and add no state of their own.
 */
package com.welribex.framework.exception;

import org.apache.commons.lang.exception.NestableRuntimeException;

/** 检测到标识属性已经存在时抛出此异常 **/
public class ObjectAlreadyExistsException extends NestableRuntimeException {
	private static final long serialVersionUID = 2241319454438365650L;

	public ObjectAlreadyExistsException() {
        super();
    }

    public ObjectAlreadyExistsException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ObjectAlreadyExistsException(String msg) {
        super(msg);
    }

    public ObjectAlreadyExistsException(Throwable cause) {
        super(cause);
    }
}
