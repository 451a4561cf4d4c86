/*
 * Serves an in-memory request body as a servlet input stream, reading one byte per call from the
 * byte buffer it was given.
 */
package com.zenrano.xmcpserver;

import java.io.ByteArrayInputStream;

import javax.servlet.ServletInputStream;

class BodyInputStream extends ServletInputStream {
	final ByteArrayInputStream buffer;
	final CachedBodyRequest wrapper;

	BodyInputStream(CachedBodyRequest request, ByteArrayInputStream stream) {
		wrapper = request;
		buffer = stream;
	}

	@Override
	public int read() {
		return buffer.read();
	}
}
