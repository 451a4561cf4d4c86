/*
 * Supplies named, reusable tests on Ld records for stream filtering; each constant wraps a lambda
 * that test forwards to, so constants hold no other state and combine through Predicate's and, or
 * and negate.
 */
package com.landetia.ltg.common.dto.ld;

import com.landetia.ltg.common.dto.units.SourceSignalStrength;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass;

import java.util.function.Predicate;

/**
 * A Predicate of {@link Ld} data. Useful for stream processing with lightning
 * detection data.
 *
 */
public enum LdPredicates implements Predicate<Ld> {
    ALL(
            (final Ld ld) -> true),
    /**
     * Three classifications count as ground: ground, cloud-to-ground and ground-to-cloud; any
     * other event type fails.
     */
    IS_GROUND(
            (final Ld ld) -> (ld.getEventType() == LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_GROUND)
                    || (ld.getEventType() == LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_CLOUD_GROUND)
                    || (ld.getEventType() == LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_GROUND_CLOUD)),
    /**
     * A missing signal reads as 0 amps, and since the comparison is strict, absent and
     * zero-current records both fail.
     */
    IS_POSITIVE(
            (final Ld ld) -> ld.getSignal().map(SourceSignalStrength::getAmps).orElse(0.0f) > 0.0f),
    /**
     * Absent damage info or an absent start flag both give false.
     */
    IS_STRIKE_POINT_START(
            (final Ld ld) -> ld.getDamageInfo().flatMap(LdDamageInfo::isGroundStrikePointStart).orElse(false));

    private final Predicate<Ld> predicate;

    private LdPredicates(final Predicate<Ld> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(final Ld ld) {
        return predicate.test(ld);
    }
}
