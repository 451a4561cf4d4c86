/*
 * Captures an outgoing HTTP request's method, URI, headers and body so it can be reduced to a
 * string key. The constructor copies everything up front. getId builds the key on first use and
 * keeps it, joining method and URI with each header not in ignoredHeadersForId and a SHA-256 hex
 * digest of any non-empty body.
 */
package com.fennerix.discovery.probe.aws.cache;

import com.fennerix.logging.LoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;

public class CachableRequest {
	/**
	 * Names are lowercase because getId lowercases each header name before the lookup, so both
	 * "X-Amz-Date" and "x-amz-date" are skipped.
	 */
	public static Set<String> ignoredHeadersForId = new HashSet<>(Arrays.asList(new String[] { "user-agent",
																								"amz-sdk-invocation-id",
																								"amz-sdk-retry",
																								"amz-sdk-request",
																								"x-amz-date", 
																								"authorization" }));
	
	private final String					requestUrl;
	private final String					requestMethod;
	private final Map<String, String>		requestHeaders;
	private byte[]							requestBody;
	private transient String				id = null;
	
	public CachableRequest(HttpRequest request) {
		requestUrl = request.getRequestLine().getUri().toString();
		requestMethod = request.getRequestLine().getMethod();
		
		if(request instanceof HttpEntityEnclosingRequest) {
			HttpEntity requestEntity = ((HttpEntityEnclosingRequest) request).getEntity();
			if(requestEntity != null) {
				try {
					// If reading fails, the error is logged and requestBody stays null, so the key
					// has no body part.
					requestBody = EntityUtils.toByteArray(requestEntity);
				} catch(Exception e) {
					LoggerFactory.getLogger(getClass()).error("Failed to get request body", e);
				}
			}	
		}

		requestHeaders = new LinkedHashMap<>();
		for(Header h : request.getAllHeaders()) {
			// Insertion order is kept, so the key depends on header order; a repeated name keeps
			// only its last value.
			requestHeaders.put(h.getName(), h.getValue());
		}
	}
	
	public String getId() {
		if(id == null) {
			String tmpId = requestMethod + "|" + requestUrl;
			if(requestHeaders != null) {
				for(Map.Entry<String, String> hdr : requestHeaders.entrySet()) {
					if(!ignoredHeadersForId.contains(hdr.getKey().toLowerCase())) {
						// An entry prints as name=value, so GET on /x with header Host: h gives
						// "GET|/x|Host=h".
						tmpId += "|" + hdr;
					}
				}
			}
			
			try {
				if(requestBody != null && requestBody.length > 0) {
					tmpId += "|" + sha256(requestBody);
				}
			} catch(Exception e) {
				LoggerFactory.getLogger(getClass()).warn("Failed to hash request body", e);
			}
			
			id = tmpId;
		}
		
		return id;
	}
	
	private String sha256(byte[] requestBody) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] digest = md.digest(requestBody);

		StringBuffer result = new StringBuffer();
		for(int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first leaves a zero-padded
			// pair: byte 0x0a gives 266, then "10a", then "0a".
			result.append(Integer.toString(( digest[i] & 0xff ) + 0x100, 16).substring(1));
		}

		return result.toString();
	}
	
	@Override
	public String toString() {
		return "CachableRequest [id=" + getId() + "]";
	}
}
