/*
 * Unchecked exception whose three constructors pass a message, a cause, or both straight to
 * RuntimeException.
 */
package com.fenverex.unipluginlearn;

public class NotifyException extends RuntimeException {
	public NotifyException(String message) {
		super(message);
	}
	
	public NotifyException(Throwable cause) {
		super(cause);
	}
	
	public NotifyException(String message, Throwable cause) {
		super(message, cause);
	}
}
