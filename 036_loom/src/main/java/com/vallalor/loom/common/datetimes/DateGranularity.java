package com.vallalor.loom.common.datetimes;

import java.time.Duration;

/**
 * Defines the hierarchical levels of date granularity.
 * Stores the order level and the approximate Duration associated
 * with that level.
 */
public enum DateGranularity
{
    /**
     * order must rise with size and follow declaration order, because DateRangeIncrementer
     * compares it against the minimum granularity. From month up, duration is only an average.
     */
    nanos(0, true, DateRanges.NANO),
    second(1, true, DateRanges.SECOND),
    minute(2, true, DateRanges.MINUTE),
    hour(3, true, DateRanges.HOUR),
    day(4, true, DateRanges.DAY),
    week(5, true, DateRanges.WEEK),

    // durations for levels below this point vary by the underlying date value
    month(6, false, DateRanges.AVG_MONTH),
    year(7, false, DateRanges.AVG_YEAR),
    decade(8, false, DateRanges.AVG_DECADE),
    fiftyYears(9, false, DateRanges.AVG_FIFTY_YEARS),
    century(10, false, DateRanges.AVG_CENTURY),
    /**
     * millennium is never tested in DateRangeIncrementer.create; it is only the fallback result.
     */
    millennium(11, false,DateRanges.AVG_MILLENNIUM);

    /** The fixed ordering of the granularity level. */
    public final int order;

    /** Whether the {@link #duration} value is approximately the same for all dates. */
    public final boolean consistentDuration;

    /** The approximate duration associated with this granularity. */
    public final Duration duration;

    DateGranularity(int order, boolean consistencyDuration, Duration duration)
    {
        this.order = order;
        this.consistentDuration = consistencyDuration;
        this.duration = duration;
    }
}
