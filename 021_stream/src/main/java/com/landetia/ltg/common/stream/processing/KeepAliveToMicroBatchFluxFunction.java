/*
 * Turns a flux of keep-alive and data records into a flux of micro-batches, one for each packet
 * interval. apply groups consecutive records that share a packet id, and
 * getBatchListFromRecordList turns each group into one batch. Before that batch it first adds
 * empty batches for any packet ids skipped since the previous group. The previous id and status
 * sit in two atomic fields that persist across calls, so one instance carries state through the
 * whole stream it is applied to.
 */
package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.ImmutableDefaultMicroBatch;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.ltg.common.stream.dto.DataJoinRecord;
import com.landetia.ltg.common.stream.dto.KeepAliveDataRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.immutables.value.Value;

import reactor.core.publisher.Flux;

/**
 * Maps a Flux of DataRecords which need not have perfect birth times into a flux of MicroBatch,
 * determining the batching based upon the supplied nanosecond interval.
 * Note: this is a one way buffered conversion.
 * @param <T> The type in the data record
 */
@Slf4j
@Value.Immutable
public abstract class KeepAliveToMicroBatchFluxFunction<T extends TimeRecord>
        implements Function<Flux<KeepAliveDataRecord<T>>, Flux<MicroBatch<T>>> {

    /**
     * Sentinel for lastPacketId meaning no group has been seen yet, so the first group sets the
     * baseline instead of filling gaps.
     */
    private static final long INITIAL_ID = -1L;

    @Value.Default
    public PacketInterval getPacketInterval() {
        // Packet ids are epoch periods of this length.
        return ImmutablePacketInterval.builder()
                .interval(DeltaNanos.ONE_SECOND)
                .build();
    }

    @Value.Default
    public int getMaxPacketInjectionCount() {
        // Caps the empty batches injected for a single gap; with the one-second default interval,
        // 86400 packets span one day.
        return 86400;
    }

    final AtomicLong lastPacketId = new AtomicLong(INITIAL_ID);
    /**
     * Status of the previous group, reused for the empty batches injected before the next one.
     */
    final AtomicReference<SourceStatus> lastPacketStatus = new AtomicReference<>(null);

    public List<MicroBatch<T>> getBatchListFromRecordList(List<KeepAliveDataRecord<T>> list) {

        // Expects a non-empty list whose records all fall in one packet id, as apply's grouping
        // yields; get(0) throws on an empty list.
        long id = getPacketInterval().getPacketId(list.get(0).getTime());
        SourceStatus status = DataJoinRecord.getMinBadness(list);

        List<MicroBatch<T>> out = new LinkedList<>();

        int numMakeUpPackets = 0;
        // The first group only records its id and status, so no empty batches come before it.
        if (lastPacketId.get() == INITIAL_ID) {
            //Initialize last packet values
            lastPacketId.set(id);
            lastPacketStatus.set(status);
        } else {
            //Inject any blank elements
            while (lastPacketId.incrementAndGet() < id && numMakeUpPackets++ < getMaxPacketInjectionCount()) {
                // Example: last id 5 and id 8; incrementAndGet gives 6 and 7, each below 8, so two
                // empty batches are added, then 8 ends the loop. The counter is only tested while
                // ids remain below id, and past the cap the loop stops.
                long idi = lastPacketId.get();
                log.trace("Injecting empty packet with id {}", idi);
                out.add(
                        ImmutableDefaultMicroBatch.<T>builder()
                                .packetInfo(
                                        getPacketInterval()
                                                .getPacketInfo(lastPacketStatus.get(), idi))
                                .build());
            }
        }

        //Update metadata
        lastPacketId.set(id);
        // Overwritten on every call, so after a capped gap or a lower id the baseline still moves
        // to this group's id.
        lastPacketStatus.set(status);

        //This is how we add the non-blank element supplied in this function call

        List<T> dataObjectList =
                list.stream().filter(KeepAliveDataRecord::isData).map(KeepAliveDataRecord::getData).collect(Collectors.toList());

        // Only records with isData true go into the list; a group of only keep-alives still yields
        // a batch, empty but carrying packet info.
        out.add(
                ImmutableDefaultMicroBatch.<T>builder()
                        .addAllList(dataObjectList)
                        .packetInfo(
                                getPacketInterval()
                                        .getPacketInfo(status, id)
                        )
                        .build()
        );

        return out;
    }

    @Override
    public Flux<MicroBatch<T>> apply(Flux<KeepAliveDataRecord<T>> keepAliveDataRecordFlux) {
        // bufferUntilChanged emits a group only when a record with a new packet id arrives or the
        // source completes, so each batch waits for the first record of the next interval.
        return keepAliveDataRecordFlux
                .doOnNext(t -> log.trace("Received event at {} with status value {}",t.getTime(),t.getStatus().getValue()))
                .bufferUntilChanged(t -> getPacketInterval().getPacketId(t.getTime()))
                .map(this::getBatchListFromRecordList)
                .flatMapIterable(Function.identity());
    }

}
