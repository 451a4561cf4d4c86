/*
 * Feeds the synchronizer a packet with id 5 holding two times and an empty packet with id 7. It
 * expects packets 5, 6 and 7 in order, with packet 6 inserted to fill the gap and list sizes of 2,
 * 0 and 0.
 */
package com.landetia.ltg.common.stream.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.ImmutableDefaultMicroBatch;
import com.landetia.ltg.common.dto.units.ImmutableSourceStatus;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;

class RealtimePacketSynchronizerTest {

    @Test
    void rebatchesPacketsAndFillsTheGapBetweenThem() {
        PacketInterval interval = PacketInterval.of(DeltaNanos.ONE_SECOND);
        // Both packets share one status, so only their ids and contents differ.
        SourceStatus healthy = ImmutableSourceStatus.builder().value(0).name("healthy").build();
        MicroBatch<TimeNanos> withData = ImmutableDefaultMicroBatch.<TimeNanos>builder()
                .packetInfo(interval.getPacketInfo(healthy, 5))
                .addList(TimeNanos.ofNanos(5_100_000_000L), TimeNanos.ofNanos(5_200_000_000L))
                .build();
        MicroBatch<TimeNanos> empty = ImmutableDefaultMicroBatch.<TimeNanos>builder()
                .packetInfo(interval.getPacketInfo(healthy, 7))
                .build();

        List<MicroBatch<TimeNanos>> packets = RealtimePacketSynchronizer.<TimeNanos>of()
                .apply(Flux.just(withData, empty)).collectList().block();

        assertEquals(List.of(5L, 6L, 7L), packets.stream()
                .map(p -> p.getPacketInfo().orElseThrow().getId()).collect(Collectors.toList()));
        // The inserted packet 6 carries no elements, and the empty input packet 7 stays empty.
        assertEquals(List.of(2, 0, 0), packets.stream().map(p -> p.getList().size()).collect(Collectors.toList()));
    }
}
