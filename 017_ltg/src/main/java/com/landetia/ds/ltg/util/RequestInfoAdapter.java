package com.landetia.ds.ltg.util;

import java.util.Map;
import java.util.Optional;

/**
 * Interface for logging request info.
 */
public interface RequestInfoAdapter {

	/**
	 * The http path for this request, such as "/api/1/data"
	 */
	String path();

	/**
	 * The client ip making the request, such as "127.0.0.1"
	 */
	String clientIp();

	/**
	 * The user-agent for the used http-client
	 */
	Optional<String> userAgent();

	/**
	 * The referrer url of the used http-client
	 */
	Optional<String> referrer();

	/**
	 * The accepted content type of the used http-client
	 */
	Optional<String> accept();

	/**
	 * The parameters added on this request.
	 */
	Map<String, Object> queryParameters();

}
