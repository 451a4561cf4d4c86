/*
 * Runs the flash processor from a Spring context built on MainFlashProcConfig over two
 * micro-batches and checks the flashes it emits and the damage info on each stroke. The first
 * batch carries four ground strokes and the second is empty. The assertions pick the flash of
 * three strokes and check its strike point grouping and its charge, energy and long continuing
 * current figures.
 */
package com.landetia.ltg.common.sblib.flashproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.ltg.common.dto.ld.ImmutableLd;
import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdDamageInfo;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.ImmutableDefaultMicroBatch;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutablePacketInfo;
import com.landetia.ltg.common.dto.units.ImmutableTimeNanosRange;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;
import com.landetia.ltg.common.dto.units.TimeMillis;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import reactor.core.publisher.Flux;

/**
 * Example of the flash-processing library as an application wires it (MainFlashProcConfig with
 * its default settings): ground strokes are clustered into flashes, grouped into strike points
 * and given damage info.
 */
class FlashProcessingExampleTest {

    /**
     * Fixed start time; every stroke and batch time is an offset in milliseconds from it,
     * multiplied by 1,000,000 to get nanoseconds, so 60 ms becomes T0 + 60,000,000 ns.
     */
    static final TimeNanos T0 = TimeNanos.ofTimeFields(2024, 6, 1, 12, 0, 0, 0);

    /**
     * Builds a cloud-to-ground stroke at the given offset and place, with its peak current in
     * kiloamps and its latitude and longitude narrowed to float degrees.
     */
    static Ld stroke(long millis, double lat, double lon, float kA) {
        return ImmutableLd.builder()
                .time(TimeNanos.ofNanos(T0.getNanos() + millis * 1_000_000L))
                .location(ImmutableGeoCoordinate.builder().latitude(Angle.ofDegrees((float) lat))
                        .longitude(Angle.ofDegrees((float) lon)).build())
                .signal(SourceSignalStrength.ofKiloAmps(kA))
                .eventType(LightningClassification.LIGHTNING_CLASSIFICATION_CLOUD_GROUND)
                .build();
    }

    /**
     * Builds a micro-batch whose packet time range runs from fromMillis to toMillis after T0, with
     * system time zero; passing no strokes gives a batch that carries only its range.
     */
    static MicroBatch<Ld> batch(long id, long fromMillis, long toMillis, Ld... lds) {
        return ImmutableDefaultMicroBatch.<Ld>builder()
                .packetInfo(ImmutablePacketInfo.builder().id(id)
                        .systemTime(TimeMillis.ofMillis(0))
                        .timeRange(ImmutableTimeNanosRange.builder()
                                .minTime(TimeNanos.ofNanos(T0.getNanos() + fromMillis * 1_000_000L))
                                .maxTime(TimeNanos.ofNanos(T0.getNanos() + toMillis * 1_000_000L)).build())
                        .build())
                .addList(lds)
                .build();
    }

    @Test
    void clustersStrokesIntoFlashesWithStrikePointsAndDamageInfo() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MainFlashProcConfig.class)) {
            FlashProcessor processor = context.getBean(FlashProcessor.class);

            // The processor maps a flux of batches to a flux of flash batches; flattening their
            // lists and blocking collects every flash emitted before the flux completes.
            List<LdFlash> flashes = processor.apply(Flux.just(
                    batch(1, 0, 500,
                            stroke(0, 45.0, 10.0, -30f),
                            stroke(60, 45.0005, 10.0005, -12f),    // same channel, 60 m away
                            stroke(120, 45.03, 10.03, -15f),       // same flash, 4 km away: new strike point
                            stroke(300, 46.0, 12.0, 20f)),         // another storm, 190 km away
                    batch(2, 500, 10_000)))                         // later packet: flashes are complete
                    .flatMapIterable(MicroBatch::getList)
                    .collectList().block();

            // The three nearby strokes form one flash and the distant stroke forms the other.
            assertEquals(2, flashes.size());
            // The flash is found by its stroke count, so the check does not depend on the order
            // the flashes are emitted in.
            LdFlash flash = flashes.stream().filter(f -> f.getLds().size() == 3).findFirst().orElseThrow();
            List<LdDamageInfo> info = flash.getLds().stream().map(ld -> ld.getDamageInfo().orElseThrow())
                    .collect(Collectors.toList());
            // strokes 1 and 2 share a strike point, stroke 3 starts the second
            assertEquals(info.get(0).getGroundStrikePtId(), info.get(1).getGroundStrikePtId());
            // Only the first stroke of each strike point is marked as its start, here strokes 1
            // and 3.
            assertEquals(List.of(true, false, true), info.stream()
                    .map(i -> i.isGroundStrikePointStart().orElseThrow()).collect(Collectors.toList()));
            // Counts are read from the first stroke: the flash has two strike points and the first
            // of them has two strokes.
            assertEquals(2, info.get(0).getNumGroundStrikePts().orElseThrow());
            assertEquals(2, info.get(0).getNumStrokesInStrike().orElseThrow());
            // impulse charge 0.05 * 30 + 0.03 * 12 C; percentiles and long-CC probability in range
            assertEquals(1.86, info.get(0).getTotalImpulseCharge().orElseThrow(), 1e-4);
            // The expected energy is 55 * 30^2 + 30 * 12^2 = 49,500 + 4,320 = 53,820, with a
            // different factor for each stroke, as for the charge.
            assertEquals(55.0 * 30 * 30 + 30.0 * 12 * 12, info.get(0).getTotalImpulseSpecificEnergy().orElseThrow(), 1e-1);
            float pctl = info.get(0).getImpulseChargePercentile().orElseThrow();
            assertTrue(pctl > 50 && pctl < 100, "percentile " + pctl);
            float pLongCC = info.get(0).getProbabilityLongContinuingCurrent().orElseThrow();
            // at least one of 0.3 / (1 + e^-2) and 0.3 / (1 + e^1.6)
            assertEquals(1 - (1 - 0.3 / (1 + Math.exp(-2))) * (1 - 0.3 / (1 + Math.exp(1.6))), pLongCC, 1e-4);
            // The totals sit on the strike point's first stroke only; the second stroke has none.
            assertTrue(info.get(1).getTotalImpulseCharge().isEmpty());
        }
    }
}
