package com.landetia.ltg.common.stream.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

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

        List<byte[]> packets = StreamToBytePacketFlux.of(new ByteArrayInputStream(bytes.toByteArray()), handler)
                .getFlux().collectList().block();
        assertEquals(2, packets.size());
        assertArrayEquals(new byte[] {1, 2}, packets.get(0));
        assertArrayEquals(new byte[] {3}, packets.get(1));

    }
}
