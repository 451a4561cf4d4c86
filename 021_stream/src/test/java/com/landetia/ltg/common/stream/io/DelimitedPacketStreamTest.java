/*
 * Round-trips two byte packets through the delimited writer and the stream-to-flux reader. It then
 * checks that cancelling the flux after the first packet still closes the input stream.
 */
package com.landetia.ltg.common.stream.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class DelimitedPacketStreamTest {

    @Test
    void packetsWrittenWithADelimiterAreReadBack() {
        SerializationDelimiterHandler handler = ImmutableSerializationDelimiterHandler.builder().delimiter("§").build();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // a stray copy of the delimiter's first byte just before the first delimiter
        bytes.write("§".getBytes(StandardCharsets.UTF_8)[0]);
        DelimitedBytePacketWriter writer = DelimitedBytePacketWriter.of(bytes, handler);
        writer.accept(new byte[] {1, 2});
        writer.accept(new byte[] {3});
        writer.close();

        // The reader must get past the lone leading byte, which only partly matches the delimiter,
        // and still return exactly the two packets.
        List<byte[]> packets = StreamToBytePacketFlux.of(new ByteArrayInputStream(bytes.toByteArray()), handler)
                .getFlux().collectList().block();
        assertEquals(2, packets.size());
        assertArrayEquals(new byte[] {1, 2}, packets.get(0));
        assertArrayEquals(new byte[] {3}, packets.get(1));

        // a reader that takes only the first packet still closes its stream
        AtomicBoolean closed = new AtomicBoolean();
        // Overriding close records the call without touching the buffer, so the test can see
        // whether the reader closes its source.
        ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray()) {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        // take(1) cancels upstream after one packet, so the close must also happen on cancellation
        // and not only when the end is reached.
        StreamToBytePacketFlux.of(in, handler).getFlux().take(1).blockLast();
        assertTrue(closed.get());
    }
}
