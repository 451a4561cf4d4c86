/*
 * Named functions that extract a calendar or epoch number from a record's time. Each constant
 * delegates to its lambda.
 */
package com.landetia.ltg.common.dto.units;

import java.util.function.ToDoubleFunction;

public enum TimeRecordToDoubleEnum implements ToDoubleFunction<TimeRecord> {

    /**
     * Takes the remainder after whole days since epoch, in UTC, and converts it to hours.
     */
    HOUR_OF_DAY(t -> t.getTime().modulo(DeltaNanos.ONE_DAY).getHours()),
    /**
     * Adding 0.5 offsets the integer value, so March gives 3.5.
     */
    MONTH_OF_YEAR(t -> t.getTime().getMonth() + 0.5),
    YEAR(t -> t.getTime().toUtcDateTime().getYear() + 0.5),
    /**
     * For example, 1_500_000_000 ns gives 1.5.
     */
    EPOCH_SECONDS(t -> t.getTime().getNanos() / 1.0E9),

    ;

    private final ToDoubleFunction<TimeRecord> function;

    TimeRecordToDoubleEnum(final ToDoubleFunction<TimeRecord> function) {
        this.function = function;
    }

    @Override
    public double applyAsDouble(final TimeRecord value) {
        return function.applyAsDouble(value);
    }

}
