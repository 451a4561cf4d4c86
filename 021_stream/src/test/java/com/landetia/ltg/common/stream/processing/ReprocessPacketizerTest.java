/*
 * Tests that ReprocessPacketizer turns a Flux of timestamps into MicroBatch packets of at most
 * bufferLength records. Each packet's time range starts where the previous one ended, and a final
 * packet closes at END_TIME. Both tests block on the collected list, so they check the whole
 * emitted sequence.
 */
package com.landetia.ltg.common.stream.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.PacketInfo;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeNanosRange;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;

class ReprocessPacketizerTest {

    /**
     * Reads each packet's time range from its optional PacketInfo; orElseThrow fails the test when
     * a packet has no info or no range.
     */
    static List<TimeNanosRange> ranges(List<MicroBatch<TimeNanos>> packets) {
        return packets.stream().map(p -> p.getPacketInfo().flatMap(PacketInfo::getTimeRange).orElseThrow())
                .collect(Collectors.toList());
    }

    @Test
    void buffersRecordsIntoContiguousPacketsAndFlushesAtTheEnd() {
        ReprocessPacketizer<TimeNanos> packetizer = ImmutableReprocessPacketizer.<TimeNanos>builder().bufferLength(2).build();
        // Five timestamps at START_TIME plus 10, 20, 30, 40 and 50 nanos; with bufferLength 2 they
        // fall into packets of 2, 2 and 1.
        List<MicroBatch<TimeNanos>> packets = packetizer
                .apply(Flux.range(1, 5).map(i -> TimeNanos.ofNanos(ReprocessPacketizer.START_TIME.getNanos() + i * 10L)))
                .collectList().block();

        // 2 + 2 + 1 records, then the empty packet reaching END_TIME
        assertEquals(List.of(2, 2, 1, 0), packets.stream().map(p -> p.getList().size()).collect(Collectors.toList()));
        List<TimeNanosRange> ranges = ranges(packets);
        // Each packet's min time must equal the previous packet's max time, so the ranges leave no
        // gap and do not overlap.
        for (int i = 1; i < ranges.size(); i++) {
            assertEquals(ranges.get(i - 1).getMaxTime(), ranges.get(i).getMinTime());
        }
        // Index 3 is the fourth, empty packet.
        assertEquals(ReprocessPacketizer.END_TIME, ranges.get(3).getMaxTime().orElseThrow());
        packets.forEach(p -> assertEquals(true, p.isElementListWithinTimeRange()));
    }

    @Test
    void emptyInputStillGivesTheClosingPacket() {
        // No bufferLength is set, so the builder's default applies; with no records the single
        // packet must still start at START_TIME.
        List<MicroBatch<TimeNanos>> packets = ImmutableReprocessPacketizer.<TimeNanos>builder().build()
                .apply(Flux.empty()).collectList().block();
        assertEquals(1, packets.size());
        assertEquals(ReprocessPacketizer.START_TIME, ranges(packets).get(0).getMinTime().orElseThrow());
    }
}
