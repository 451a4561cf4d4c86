/*
 * Checked exception with the usual message and cause constructors; GenericExceptionMapper has no
 * branch for it, so it maps to 500.
 */
package com.cyralor.onerx.common.exception.model;

public class InvalidApiKeyException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidApiKeyException(Throwable t) {
		super(t);
	}

	public InvalidApiKeyException(String message) {
		super(message);
	}

	public InvalidApiKeyException(String message, Throwable t) {
		super(message, t);
	}

}
