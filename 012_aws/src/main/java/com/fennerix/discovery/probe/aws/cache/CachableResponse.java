/*
 * Turns a live HTTP response into a stored snapshot and rebuilds an equivalent response from it.
 * The constructor copies status, protocol, entity metadata and headers, reads the body into memory
 * and tries to compress it, recording in compressed which form was kept. toReponse reverses this,
 * decompressing only when compressed is true. A failure while reading the body is kept in
 * throwable for callers to inspect instead of being thrown.
 */
package com.fennerix.discovery.probe.aws.cache;

import com.fennerix.discovery.ByteArrayCompressor;
import com.fennerix.discovery.NotCompressedException;
import com.fennerix.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

public class CachableResponse {
	private final int					code;
	private final String				message;
	private final ProtocolVersion		protocol;
	
	private final boolean				hasEntity;
	private String						contentType;
	private String						contentEncoding;
	private long						contentLength;
	
	private final Map<String, String>	headers;
	private	byte[]						body;
	private IOException					throwable;
	/**
	 * Boxed so it stays null when the response had no entity; toReponse treats null like false.
	 */
	private Boolean						compressed;
	
	public CachableResponse(HttpRequest request, HttpResponse response) {
		code = response.getStatusLine().getStatusCode();
		message = response.getStatusLine().getReasonPhrase();
		protocol = response.getProtocolVersion();
		
		HttpEntity entity = response.getEntity();
		hasEntity = entity != null;
		if(entity != null) {
			compressed = false;
			contentType = entity.getContentType() != null ? entity.getContentType().getValue() : null;
			contentEncoding = entity.getContentEncoding() != null ? entity.getContentEncoding().getValue() : null;
			// Copied as the entity reports it, so it may be negative when the length was unknown.
			contentLength = entity.getContentLength();
			
			try {
				body = EntityUtils.toByteArray(entity);
				
				try {
					body = new ByteArrayCompressor().compress(body);
					// On NotCompressedException the raw bytes are kept and compressed stays false.
					compressed = true;
				} catch(NotCompressedException e) {
					// ignore -- just skip
					compressed = false;
				}
			} catch(IOException e) {
				// body stays null here, so a rebuilt response gets an entity with metadata but no
				// content.
				throwable = e;
				LoggerFactory.getLogger(getClass()).error("Failed to process response body", e);
			}
		}
		
		// A plain HashMap, so header order is not kept and a repeated name keeps only its last
		// value.
		headers = new HashMap<>();
		for(Header h : response.getAllHeaders()) {
			headers.put(h.getName(), h.getValue());
		}
	}
	
	public HttpResponse toReponse(HttpRequest request) throws IOException {
		BasicHttpResponse response = new BasicHttpResponse(protocol, code, message);
		if(hasEntity) {
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContentEncoding(contentEncoding);
			entity.setContentType(contentType);
			entity.setContentLength(contentLength);
			if(body != null) {
				if(compressed != null && compressed) {
					entity.setContent(new ByteArrayCompressor().decompressToStream(body));
				} else {
					entity.setContent(new ByteArrayInputStream(body));
				}
			}
			response.setEntity(entity);
		}
		if(headers != null) {
			headers.entrySet().forEach(hdr -> {
				response.addHeader(hdr.getKey(), hdr.getValue());
			});
		}
		return response;
	}
	
	public IOException getThrowable() {
		return throwable;
	}
}
