package com.landetia.ltg.common.calc.strikeptcalc;

import com.landetia.ltg.common.dto.ld.LdPredicates;
import com.landetia.ltg.common.dto.ldflash.ImmutableLdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.units.ImmutableDefaultMicroBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Groups the ground strokes of each flash into strike points: in time order, a stroke joins the
 * strike point whose ellipses its own ellipse overlaps most, when that overlap fraction reaches
 * the configured threshold, and starts a new strike point otherwise. Each stroke then carries
 * its strike point id, the first stroke of a strike point is marked as its start and holds the
 * strike point's damage info, and every ground stroke holds the flash's number of strike points.
 * Other strokes pass unchanged.
 */
public final class StrikePointCalculator {

    private StrikePointCalculator() {
    }

    public static StrikePointProcessor getFlashBatchOperator(final StrikePointCalcConfiguration config) {
        return batch -> ImmutableDefaultMicroBatch.<LdFlash>builder()
                .packetInfo(batch.getPacketInfo())
                .addAllList(batch.getList().stream().map(flash -> apply(flash, config)).collect(Collectors.toList()))
                .build();
    }

    static LdFlash apply(final LdFlash flash, final StrikePointCalcConfiguration config) {
        final List<EventAndDamageInfoBuilder> events = flash.getLds().stream()
                .map(EventAndDamageInfoBuilder::of)
                .collect(Collectors.toList());
        final List<StrikePoint> strikePoints = new ArrayList<>();
        for (final EventAndDamageInfoBuilder event : events) {
            if (!LdPredicates.IS_GROUND.test(event.getOriginalLd())) {
                continue;
            }
            StrikePoint best = null;
            double bestOverlap = -1;
            for (final StrikePoint strikePoint : strikePoints) {
                final double overlap = strikePoint.getFractionalOverlap(event.getOriginalLd());
                if (overlap > bestOverlap) {
                    best = strikePoint;
                    bestOverlap = overlap;
                }
            }
            if (best != null && bestOverlap >= config.getEllipseOverlapFractionThreshold()) {
                best.accept(event);
            } else {
                strikePoints.add(StrikePoint.of(event, config));
            }
        }
        strikePoints.forEach(StrikePoint::populateStrikePointFields);
        events.stream()
                .filter(e -> LdPredicates.IS_GROUND.test(e.getOriginalLd()))
                .forEach(e -> e.getBuilder().numGroundStrikePts(strikePoints.size()));
        return ImmutableLdFlash.builder().from(flash)
                .lds(events.stream().map(EventAndDamageInfoBuilder::build).collect(Collectors.toList()))
                .build();
    }
}
