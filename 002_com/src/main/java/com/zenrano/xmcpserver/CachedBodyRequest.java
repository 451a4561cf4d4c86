/*
 * Wraps an HTTP request so its body comes from a stored byte array instead of the connection. Each
 * getInputStream call starts a new stream at the first byte, so the body can be read more than
 * once.
 */
package com.zenrano.xmcpserver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

class CachedBodyRequest extends HttpServletRequestWrapper {
	final byte[] body;

	CachedBodyRequest(HttpServletRequest request, byte[] bytes) {
		super(request);
		this.body = bytes;
	}

	@Override
	public ServletInputStream getInputStream() {
		ByteArrayInputStream stream = new ByteArrayInputStream(body);
		return new BodyInputStream(this, stream);
	}

	@Override
	public BufferedReader getReader() {
		// Decodes the bytes as UTF-8, whatever character encoding the wrapped request declares.
		return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
	}
}
