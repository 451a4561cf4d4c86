package com.landetia.ltg.common.dto.ld;

import com.landetia.ltg.common.dto.math.ErrorEllipse;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.SourceSignalRecordToDoubleEnum;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.function.ToDoubleFunction;

/**
 * A utility enum of {@link ToDoubleFunction} to generalize and reuse simple
 * lambdas that invoke methods upon {@link Ld} data.
 *
 */
public enum LdToDoubleEnum implements ToDoubleFunction<Ld> {
    IP_KA(
            ld -> ld.getSignal().map(SourceSignalStrength::getKiloAmps).orElse(0.0f)),
    /**
     * Delegates to the signal-record feature, so its handling of a missing signal is set there.
     */
    UNSIGNED_LOG_IP(
            SourceSignalRecordToDoubleEnum.UNSIGNED_LOG_IP::applyAsDouble),
    /**
     * A missing waveform or rise time becomes DeltaNanos.ZERO, giving 0 microseconds.
     */
    RISE_TIME_USEC(
            ld -> ld.getWaveform().flatMap(LdWaveform::getRiseTime).orElse(DeltaNanos.ZERO).getMicroseconds()),
    PTZ_TIME_USEC(
            ld -> ld.getWaveform().flatMap(LdWaveform::getPeakToZero).orElse(DeltaNanos.ZERO).getMicroseconds()),
    /**
     * A missing quality or ellipse defaults to a 20 km semi-major axis, 20000 meters, so it scores
     * as a large error, not zero.
     */
    SEMI_MAJOR_AXIS_METERS(
            ld -> ld.getQuality().flatMap(LdLocationQuality::getErrEllipse).map(ErrorEllipse::getSemiMajorAxis).orElse(Distance.ofKilometers(20.0f)).getMeters()),
    CHI_SQUARE(
            ld -> ld.getQuality().flatMap(LdLocationQuality::getChiSquare).orElse(0.0f)),
    /**
     * Returns log10 of the sum; a missing value gives 0, the same as a sum of exactly 1, and a sum
     * of 0 gives negative infinity.
     */
    TOTAL_IP_MAG_LOG(
            ld -> ld.getDamageInfo().flatMap(LdDamageInfo::getPeakCurrentMagnitudeSum).map(Math::log10).orElse(0.0)),
    TOTAL_IMPULSE_CHARGE_LOG(
            ld -> ld.getDamageInfo().flatMap(LdDamageInfo::getTotalImpulseCharge).map(Math::log10).orElse(0.0)),
    /**
     * Percentile features return the raw value, with 0 when damage info is absent.
     */
    IMPULSE_CHARGE_PCTL(
            ld -> ld.getDamageInfo().flatMap(LdDamageInfo::getImpulseChargePercentile).orElse(0.0f)),
    TOTAL_IMPULSE_SE_LOG(
            ld -> ld.getDamageInfo().flatMap(LdDamageInfo::getTotalImpulseSpecificEnergy).map(Math::log10).orElse(0.0)),
    IMPULSE_SE_PCTL(
            ld -> ld.getDamageInfo().flatMap(LdDamageInfo::getImpulseSpecificEnergyPercentile).orElse(0.0f)),
    TOTAL_PROB_LONG_CC(
            ld -> ld.getDamageInfo().flatMap(LdDamageInfo::getProbabilityLongContinuingCurrent).orElse(0.0f)),
    /**
     * The integer stroke count is widened to double; absent info counts as 0 strokes.
     */
    NUM_STROKES_IN_STRIKE(
            ld -> ld.getDamageInfo().flatMap(LdDamageInfo::getNumStrokesInStrike).orElse(0));

    private final ToDoubleFunction<Ld> function;

    private LdToDoubleEnum(final ToDoubleFunction<Ld> function) {
        this.function = function;
    }

    @Override
    public double applyAsDouble(final Ld ld) {
        return function.applyAsDouble(ld);
    }

}
