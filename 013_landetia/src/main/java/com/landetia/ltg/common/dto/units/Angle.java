package com.landetia.ltg.common.dto.units;

import java.util.function.BinaryOperator;

import org.immutables.value.Value;

/**
 * A plane angle, stored in radians as a float.
 */
@Value.Immutable
@Value.Modifiable
public interface Angle {

    Angle ZERO = ofRadians(0f);
    Angle NAN = ofRadians(Float.NaN);
    Angle PI = ofRadians((float) Math.PI);
    Angle D360 = ofRadians((float) (2 * Math.PI));

    static Angle ofRadians(final float radians) {
        return ImmutableAngle.builder().radians(radians).build();
    }

    static Angle ofDegrees(final float degrees) {
        return ofRadians((float) Math.toRadians(degrees));
    }

    /**
     * Combines the radians of two angles, e.g. {@code apply(a, b, Float::sum)}.
     */
    static Angle apply(final Angle a, final Angle b, final BinaryOperator<Float> operator) {
        return ofRadians(operator.apply(a.getRadians(), b.getRadians()));
    }

    float getRadians();

    default float getDegrees() {
        return (float) Math.toDegrees(getRadians());
    }

    default double getSin() {
        return Math.sin(getRadians());
    }

    default double getCos() {
        return Math.cos(getRadians());
    }

    default double getTan() {
        return Math.tan(getRadians());
    }

    default Angle getNegative() {
        return ofRadians(-getRadians());
    }

    /**
     * The complement, 90 degrees minus this angle (e.g. a bearing from north turned into an angle
     * from east).
     */
    default Angle getComplement() {
        return ofRadians((float) (Math.PI / 2) - getRadians());
    }

    default Angle scale(final float factor) {
        return ofRadians(getRadians() * factor);
    }

    /**
     * This angle minus the other, wrapped to [-180, 180) degrees.
     */
    default Angle getSmallestAngleDifference(final Angle other) {
        return apply(this, other, (a, b) -> a - b).getModulo(PI.getNegative(), PI);
    }

    /**
     * This angle shifted by whole multiples of (max - min) into [min, max).
     */
    default Angle getModulo(final Angle min, final Angle max) {
        final double range = max.getRadians() - min.getRadians();
        final double shifted = (getRadians() - min.getRadians()) % range;
        return ofRadians((float) (min.getRadians() + (shifted < 0 ? shifted + range : shifted)));
    }
}
