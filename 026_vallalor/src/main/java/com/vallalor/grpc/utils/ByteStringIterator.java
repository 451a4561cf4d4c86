package com.vallalor.grpc.utils;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The Iterator implementation for {@link ByteStringIterators#fromInputString}
 */
public class ByteStringIterator implements Iterator<ByteString> {

    private final InputStream m_inputStream;
    private final int m_chunkSize;
    private boolean m_hasReadChunk;
    ByteString m_nextChunk;

    /**
     *
     * @param inputStream The InputStream to break into ByteString chunks
     * @param chunkSize The maximum size of each ByteString chunk
     */
    public ByteStringIterator(InputStream inputStream, int chunkSize) {
        m_inputStream = inputStream;
        m_chunkSize = chunkSize;
        m_hasReadChunk = false;
        m_nextChunk = null;
    }

    @Override
    public boolean hasNext() {
        if (m_hasReadChunk) {
            return null != m_nextChunk;
        } else {
            readChunk();
            return null != m_nextChunk;
        }
    }

    /**
     *
     * @return A ByteString containing the next chunk of the InputStream
     * @throws UncheckedIOException An unchecked exception that wraps an IOException thrown from reading the InputStream
     */
    @Override
    public ByteString next() throws UncheckedIOException {
        if(!hasNext()) {
            throw new NoSuchElementException();
        }
        ByteString nextChunk = m_nextChunk;
        m_nextChunk = null;
        m_hasReadChunk = false;
        return nextChunk;
    }

    private void readChunk() {
        // Set before reading, so after an IOException hasNext returns false instead of retrying
        // the read.
        m_hasReadChunk = true;
        m_nextChunk = null;
        try {
            // chunkSize must be positive. A negative size throws NegativeArraySizeException, and
            // zero makes read return 0, which ends iteration at once.
            byte[] buffer = new byte[m_chunkSize];
            int bytesRead = m_inputStream.read(buffer, 0, m_chunkSize);
            // -1 (end of stream) and 0 both end iteration. A short read gives a short chunk. For
            // example, 10 bytes available with a 64 KiB chunk size gives a 10-byte chunk.
            if (0 < bytesRead) {
                m_nextChunk = ByteString.copyFrom(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
