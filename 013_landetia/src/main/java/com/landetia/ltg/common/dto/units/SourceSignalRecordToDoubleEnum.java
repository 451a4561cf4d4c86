/*
 * Named functions that turn a record's optional current into a log-scaled double. Each enum
 * constant stores its lambda, and applyAsDouble delegates to it.
 */
package com.landetia.ltg.common.dto.units;

import java.util.function.ToDoubleFunction;

public enum SourceSignalRecordToDoubleEnum implements ToDoubleFunction<SourceSignalRecord> {

    /**
     * Keeps the sign and clamps the magnitude to at least 1 kA, so the log part is never negative.
     * For example, -100 kA gives -2.0, 0.5 kA gives 0.0, and a missing signal falls back to 1 kA,
     * which gives 0.0.
     */
    SIGNED_LOG_IP(s -> {
        final float valKa = s.getSignal().map(SourceSignalStrength::getKiloAmps).orElse(1.0f);
        final float valKaMag = Math.max(Math.abs(valKa), 1.0f);
        return Math.signum(valKa) * Math.log10(valKaMag);
    }),
    /**
     * A missing signal gives 0.0. Otherwise the result is log10 of the magnitude, so 100 kA and
     * -100 kA both give 2.0.
     */
    UNSIGNED_LOG_IP(s -> s.getSignal().map(SourceSignalStrength::getKiloAmps).map(Math::abs).map(Math::log10).orElse(0.0)),


    ;

    private final ToDoubleFunction<SourceSignalRecord> function;

    SourceSignalRecordToDoubleEnum(final ToDoubleFunction<SourceSignalRecord> function) {
        this.function = function;
    }

    @Override
    public double applyAsDouble(final SourceSignalRecord value) {
        return function.applyAsDouble(value);
    }

}
