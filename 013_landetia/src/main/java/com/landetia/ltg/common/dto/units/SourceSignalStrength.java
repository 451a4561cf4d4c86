/*
 * Holds a source current as a float in amps. The factories convert kiloamps or LLP into amps, and
 * the default getters divide back out. It is its own SourceSignalRecord with the signal always
 * present, so it can go straight into the record-to-double functions. scale and apply return new
 * instances.
 */
package com.landetia.ltg.common.dto.units;

import java.util.Optional;
import java.util.function.BiFunction;

import org.immutables.value.Value;

@Value.Immutable
@Value.Modifiable
public interface SourceSignalStrength extends SourceSignalRecord {

    float AMPS_PER_KA = 1000.0f;
    float AMPS_PER_LLP = 185.0f;

    static SourceSignalStrength ofAmps(final float amps) {
        return ImmutableSourceSignalStrength.builder().amps(amps).build();
    }

    static SourceSignalStrength ofKiloAmps(final float kA) {
        // For example, 2.5 kA becomes 2500 A.
        return ofAmps(kA * AMPS_PER_KA);
    }

    static SourceSignalStrength ofLLP(final float llp) {
        return ofAmps(llp * AMPS_PER_LLP);
    }

    float getAmps();

    default float getKiloAmps() {
        return getAmps() / AMPS_PER_KA;
    }

    default float getLLP() {
        return getAmps() / AMPS_PER_LLP;
    }

    default boolean isPositive() {
        // A current of zero is neither positive nor negative.
        return getAmps() > 0;
    }

    default boolean isNegative() {
        return getAmps() < 0;
    }

    default SourceSignalStrength scale(final float scaleFactor) {
        return ofAmps(getAmps() * scaleFactor);
    }

    @Override
    default Optional<SourceSignalStrength> getSignal() {
        // A strength always has a signal, which is itself.
        return Optional.of(this);
    }

    static SourceSignalStrength apply(
            final SourceSignalStrength s1,
            final SourceSignalStrength s2,
            BiFunction<Float, Float, Float> func
    ) {
        // func receives the amps of s1 first and then those of s2. For example, Float::sum on 100
        // A and -30 A gives 70 A.
        return ofAmps(func.apply(s1.getAmps(), s2.getAmps()));
    }

}
