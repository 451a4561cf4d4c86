/*
 * Stores a sensor signal as one float in millivolts per meter. Each static factory converts its
 * input unit to that value by multiplying by a constant, and getLLP divides by one of those
 * constants to convert back. Immutables generates the immutable and modifiable implementations
 * that the factories build through.
 */
package com.landetia.ltg.common.dto.units;

import org.immutables.value.Value;

@Value.Immutable
@Value.Modifiable
public interface SensorSignalStrength {

    float MVM_PER_PT = 0.3f;
    float MVM_PER_LLP = 45.0f;

    static SensorSignalStrength ofMilliVoltsPerMeter(final float signalmVm) {
        return ImmutableSensorSignalStrength.builder().milliVoltsPerMeter(signalmVm).build();
    }

    static SensorSignalStrength ofPicoTesla(final float signalpT) {
        // For example, 10 pT times 0.3 gives 3.0 mV/m.
        return ofMilliVoltsPerMeter(signalpT * MVM_PER_PT);
    }

    static SensorSignalStrength ofLLP(final float signalLLP) {
        return ofMilliVoltsPerMeter(signalLLP * MVM_PER_LLP);
    }

    float MVM_PER_LS7002_MV = 1000.0f / 819.2f;

    static SensorSignalStrength ofLs7002MilliVolts(final float signalLs7002mV) {
        // An input of 819.2 scales to 1000 mV/m.
        return ofMilliVoltsPerMeter(signalLs7002mV * MVM_PER_LS7002_MV);
    }

    float MVM_PER_IMPACT_MV = 1000.0f / 81.92f;

    static SensorSignalStrength ofImpactMilliVolts(final float signalImpactmV) {
        return ofMilliVoltsPerMeter(signalImpactmV * MVM_PER_IMPACT_MV);
    }

    float getMilliVoltsPerMeter();

    default float getLLP() {
        // This is the inverse of ofLLP, so a round trip returns the input up to float rounding,
        // for example 2 LLP to 90 mV/m and back to 2.
        return getMilliVoltsPerMeter() / MVM_PER_LLP;
    }

}
