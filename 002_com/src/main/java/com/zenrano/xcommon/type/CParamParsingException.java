package com.zenrano.xcommon.type;

/** A launcher's configuration parameter is missing or has a wrong value. */
public class CParamParsingException extends Exception {

	private static final long serialVersionUID = 1L;

	public CParamParsingException(String message) {
		super(message);
	}
}
