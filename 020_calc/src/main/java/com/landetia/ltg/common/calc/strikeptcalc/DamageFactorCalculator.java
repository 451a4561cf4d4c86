/*
 * Rebuilds every flash in a batch with freshly computed strike point damage fields and keeps the
 * batch's packet info. For each stroke marked as a strike point start, it collects that stroke and
 * every non-start stroke carrying the same ground strike point id, in the flash's list order. It
 * then lets the configuration write the damage fields into the start stroke's builder. The
 * builders begin from each stroke's existing damage info, so fields the configuration does not
 * set, and all non-start strokes, keep their values.
 */
package com.landetia.ltg.common.calc.strikeptcalc;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdDamageInfo;
import com.landetia.ltg.common.dto.ld.LdPredicates;
import com.landetia.ltg.common.dto.ldflash.ImmutableLdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.units.ImmutableDefaultMicroBatch;
import com.landetia.ltg.common.dto.units.MicroBatch;

import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

/**
 * (Re)computes the damage info of the strike points already marked in each flash: the strokes
 * sharing a ground strike point id form a strike point, whose start stroke gets the damage fields
 * computed from all of them (start stroke first, then time order).
 */
public final class DamageFactorCalculator {

    private DamageFactorCalculator() {
    }

    public static UnaryOperator<MicroBatch<LdFlash>> getBatchOperator(final StrikePointDamageInfoConfiguration config) {
        return batch -> ImmutableDefaultMicroBatch.<LdFlash>builder()
                .packetInfo(batch.getPacketInfo())
                .addAllList(batch.getList().stream().map(flash -> apply(flash, config)).collect(Collectors.toList()))
                .build();
    }

    static LdFlash apply(final LdFlash flash, final StrikePointDamageInfoConfiguration config) {
        final List<EventAndDamageInfoBuilder> events = flash.getLds().stream()
                .map(EventAndDamageInfoBuilder::of)
                .collect(Collectors.toList());
        for (final EventAndDamageInfoBuilder start : events) {
            if (!LdPredicates.IS_STRIKE_POINT_START.test(start.getOriginalLd())) {
                continue;
            }
            final Optional<Long> id = strikePointId(start.getOriginalLd());
            // A start stroke without an id forms a strike point of itself alone, because the id
            // match needs a present id. The identity test keeps the start itself, while other
            // start strokes sharing its id are left out.
            final List<Ld> strokes = flash.getLds().stream()
                    .filter(ld -> ld == start.getOriginalLd() || (id.isPresent() && id.equals(strikePointId(ld))
                            && !LdPredicates.IS_STRIKE_POINT_START.test(ld)))
                    .collect(Collectors.toList());
            config.calcAndPopulateDamageFields(start.getBuilder(), strokes);
        }
        return ImmutableLdFlash.builder().from(flash)
                .lds(events.stream().map(EventAndDamageInfoBuilder::build).collect(Collectors.toList()))
                .build();
    }

    private static Optional<Long> strikePointId(final Ld ld) {
        return ld.getDamageInfo().flatMap(LdDamageInfo::getGroundStrikePtId);
    }
}
