/*
 * Immutable lengths stored as float meters. The kilometre factory and getter scale by
 * METERS_PER_KILOMETER, and the protobuf Distance message carries the meters value as it is.
 */
package com.landetia.ltg.common.dto.units;

import com.landetia.protobuf.ltg.units.DistanceOuterClass;

import org.immutables.value.Value;

/**
 * A length, stored in meters as a float. Ordering follows getMeters.
 */
@Value.Immutable
@Value.Modifiable
public interface Distance extends Comparable<Distance> {

    float METERS_PER_KILOMETER = 1000.0f;

    Distance ZERO = ofMeters(0f);

    static Distance ofMeters(final float meters) {
        return ImmutableDistance.builder().meters(meters).build();
    }

    static Distance ofKilometers(final float kilometers) {
        return ofMeters(kilometers * METERS_PER_KILOMETER);
    }

    static Distance ofProto(final DistanceOuterClass.Distance proto) {
        return ofMeters(proto.getMeters());
    }

    default DistanceOuterClass.Distance toProto() {
        return DistanceOuterClass.Distance.newBuilder().setMeters(getMeters()).build();
    }

    float getMeters();

    default float getKilometers() {
        return getMeters() / METERS_PER_KILOMETER;
    }

    default Distance plus(final Distance other) {
        return ofMeters(getMeters() + other.getMeters());
    }

    /**
     * Multiplies the meters; for example, 2 km scaled by 0.5 gives 1000 m.
     */
    default Distance scale(final float factor) {
        return ofMeters(getMeters() * factor);
    }

    @Override
    default int compareTo(final Distance other) {
        // Float.compare places NaN above all other values and -0.0 below 0.0, so sorting stays
        // consistent where the < operator would not.
        return Float.compare(getMeters(), other.getMeters());
    }
}
