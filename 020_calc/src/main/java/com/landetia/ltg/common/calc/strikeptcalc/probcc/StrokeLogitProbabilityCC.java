package com.landetia.ltg.common.calc.strikeptcalc.probcc;

import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.function.ToDoubleFunction;

import org.immutables.value.Value;

/**
 * Probability that a stroke has a (long) continuing current, as a logistic function of its peak
 * current magnitude: p0 / (1 + exp(-(|I| - I0) / deltaI)); I0 is the current at half the
 * maximum probability p0, deltaI the width of the transition.
 */
public interface StrokeLogitProbabilityCC extends ToDoubleFunction<SourceSignalStrength> {

    double getP0();

    SourceSignalStrength getHalfMaxProbabilitySignalStrength();

    SourceSignalStrength getTransitionWidth();

    @Value.Derived
    default double getI0Ka() {
        return Math.abs(getHalfMaxProbabilitySignalStrength().getKiloAmps());
    }

    @Value.Derived
    default double getDeltaIKa() {
        return Math.abs(getTransitionWidth().getKiloAmps());
    }

    @Override
    default double applyAsDouble(final SourceSignalStrength signal) {
        return getP0() / (1 + Math.exp(-(Math.abs(signal.getKiloAmps()) - getI0Ka()) / getDeltaIKa()));
    }
}
