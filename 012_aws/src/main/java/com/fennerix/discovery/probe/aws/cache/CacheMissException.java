/*
 * Signals that no usable recorded response exists for a request, carrying the request and putting
 * its CachableRequest key in the message.
 */
package com.fennerix.discovery.probe.aws.cache;

import java.io.IOException;

import org.apache.http.HttpRequest;

public class CacheMissException extends CacheException {
	private static final long serialVersionUID = 7365111792818756131L;
	
	private final HttpRequest request;
	
	public CacheMissException(HttpRequest request) {
		// Building the key reads the request body when there is one.
		super("Cache miss: " + new CachableRequest(request).getId());
		
		this.request = request;
	}
	
	public CacheMissException(HttpRequest request, IOException e) {
		super("Cache miss due to request failure: " + new CachableRequest(request).getId(), e);
		
		this.request = request;
	}
	
	public HttpRequest getRequest() {
		return request;
	}
}
