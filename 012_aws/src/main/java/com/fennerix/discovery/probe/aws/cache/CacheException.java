/*
 * IOException subtype for cache failures, so it can pass through HTTP client methods declared to
 * throw IOException.
 */
package com.fennerix.discovery.probe.aws.cache;

import java.io.IOException;

public class CacheException extends IOException {
	private static final long serialVersionUID = 2039671891098094228L;
	
	public CacheException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public CacheException(String message) {
		super(message);
	}
}
