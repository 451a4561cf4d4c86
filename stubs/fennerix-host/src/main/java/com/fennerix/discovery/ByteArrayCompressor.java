/* Stand-in for the discovery engine's ByteArrayCompressor: gzip for cached bodies. */
package com.fennerix.discovery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ByteArrayCompressor {

    /** Throws NotCompressedException when the gzip form is not smaller than the input. */
    public byte[] compress(byte[] data) throws IOException, NotCompressedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        if (out.size() >= data.length) {
            throw new NotCompressedException(data.length + " bytes do not compress");
        }
        return out.toByteArray();
    }

    public InputStream decompressToStream(byte[] data) throws IOException {
        return new GZIPInputStream(new ByteArrayInputStream(data));
    }
}
