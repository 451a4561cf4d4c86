package com.vallalor.loom.common.datetimes;

import java.time.Duration;
import java.time.Month;
import java.time.ZonedDateTime;

/**
 * Step between bucket boundaries. Up to week it adds a fixed duration; from month up, next()
 * computes the real calendar distance.
 */
public class DateRangeIncrementer
{
    /** Specifies how much time should be added to the previous date. */
    public final DateGranularity dateGranularity;
    /** The amount of time to add to the next date. */
    public final Duration increment;

    public static final DateRangeIncrementer DEFAULT_MILLENNIUM = new DateRangeIncrementer(DateGranularity.millennium);
    public static final DateRangeIncrementer DEFAULT_CENTURY = new DateRangeIncrementer(DateGranularity.century);
    public static final DateRangeIncrementer DEFAULT_FIFTY_YEARS = new DateRangeIncrementer(DateGranularity.fiftyYears);
    public static final DateRangeIncrementer DEFAULT_DECADE = new DateRangeIncrementer(DateGranularity.decade);
    public static final DateRangeIncrementer DEFAULT_YEAR = new DateRangeIncrementer(DateGranularity.year);
    public static final DateRangeIncrementer DEFAULT_MONTH = new DateRangeIncrementer(DateGranularity.month);
    public static final DateRangeIncrementer DEFAULT_WEEK = new DateRangeIncrementer(DateGranularity.week);
    public static final DateRangeIncrementer DEFAULT_DAY = new DateRangeIncrementer(DateGranularity.day);
    public static final DateRangeIncrementer DEFAULT_HOUR = new DateRangeIncrementer(DateGranularity.hour);
    public static final DateRangeIncrementer DEFAULT_MINUTE = new DateRangeIncrementer(DateGranularity.minute);
    public static final DateRangeIncrementer DEFAULT_SECOND = new DateRangeIncrementer(DateGranularity.second);
    public static final DateRangeIncrementer DEFAULT_NANOS = new DateRangeIncrementer(DateGranularity.nanos);

    /**
     * Must stay ordered largest to smallest for the loop in create. millennium is left out because
     * it is the starting fallback.
     */
    private static final DateRangeIncrementer[] ORDER_DESC_INCREMENTERS =
            new DateRangeIncrementer[] {
                DEFAULT_CENTURY, DEFAULT_FIFTY_YEARS, DEFAULT_DECADE, DEFAULT_YEAR,
                DEFAULT_MONTH, DEFAULT_WEEK, DEFAULT_DAY,
                DEFAULT_HOUR, DEFAULT_MINUTE, DEFAULT_SECOND, DEFAULT_NANOS
            };

    /**
     * Calculates the largest DateRangeIncrementer that could be applied to a date in order to create a
     * set of buckets whose size do not exceed a maximum number of buckets.
     *
     * @param millisInRange The total number of millis in the date range.
     * @param maxBuckets The maximum number of buckets that can be created.
     */
    public static DateRangeIncrementer create(long millisInRange, int maxBuckets)
    {
        return create(millisInRange, maxBuckets, DateGranularity.nanos);
    }

    /**
     * Calculates the largest DateRangeIncrementer that could be applied to a date in order to create a
     * set of buckets whose size do not exceed a maximum number of buckets.
     *
     * @param millisInRange The total number of millis in the date range.
     * @param maxBuckets The maximum number of buckets that can be created.
     * @param minGranularity The minimum granularity of date increments to consider.
     */
    public static DateRangeIncrementer create(long millisInRange, int maxBuckets, DateGranularity minGranularity)
    {
        // Keeps the smallest increment whose maxBuckets steps still exceed the range. It stops at
        // the first increment that fits, or at one below minGranularity. Example: 10 days with 100
        // buckets. Day steps give 100 days, but hour steps give only 100 hours, about 4.2 days, so
        // DEFAULT_DAY wins with 10 buckets.
        Duration timeRange = Duration.ofMillis(millisInRange);
        // Returned unchanged when century steps already fit, when maxBuckets is zero or negative
        // with a non-negative range, or when minGranularity is millennium.
        DateRangeIncrementer lastIncrementer = DEFAULT_MILLENNIUM;
        for (DateRangeIncrementer dateRangeIncrementer : ORDER_DESC_INCREMENTERS)
        {
            Duration durationWithMaxBuckets = dateRangeIncrementer.increment.multipliedBy(maxBuckets);
            if (durationWithMaxBuckets.compareTo(timeRange) <= 0 ||
                    dateRangeIncrementer.dateGranularity.order < minGranularity.order)
            {
                break;
            }
            else
            {
                lastIncrementer = dateRangeIncrementer;
            }
        }
        // special handling for short time spans less than a second
        if (lastIncrementer.dateGranularity == DateGranularity.second &&
                timeRange.compareTo(Duration.ofSeconds(1)) <= 0)
        {
            // For ranges of one second or less that stopped at second, this applies even when
            // minGranularity is second. Example: 200 ms with 100 buckets stops at second, so the
            // step becomes 2 ms.
            Duration nanosDuration = timeRange.dividedBy(maxBuckets);
            return new DateRangeIncrementer(DateGranularity.nanos, nanosDuration);
        }

        return lastIncrementer;
    }

    private DateRangeIncrementer(DateGranularity dateGranularity)
    {
        this.dateGranularity = dateGranularity;
        this.increment = dateGranularity.duration;
    }

    /**
     * Creates a custom nanos date range incrementer.
     */
    private DateRangeIncrementer(DateGranularity dateGranularity, Duration increment)
    {
        // Only nanos may carry a custom increment; the assert is checked only with assertions
        // enabled.
        assert (dateGranularity == DateGranularity.nanos);
        this.dateGranularity = dateGranularity;
        this.increment = increment;
    }

    /**
     * Adds this date range incrementer's increment to the input dateTz to produce the next date.
     */
    public ZonedDateTime next(final ZonedDateTime currDateTz)
    {
        Duration durationToAdd = increment;

        // for some buckets (above day), they vary in length so we
        // use a estimate of the average length that is reset
        // to the "correct" value each bucket
        if (dateGranularity == DateGranularity.month)
        {
            // Month steps keep the day of month, clamped to the next month's length. Example: Jan
            // 15 adds 17 days to reach Feb 1, then 14 more, landing on Feb 15. Jan 31 lands on Feb
            // 28, or Feb 29 in a leap year.
            durationToAdd = DateRanges.durationForRestOfMonth(currDateTz);
            if (currDateTz.getDayOfMonth() > 1)
            {
                Month nextMonth = currDateTz.getMonth().plus(1);
                int daysInNextMonth = DateRanges.daysInMonth(currDateTz, nextMonth);

                // adjust current duration so that it matches the start of the next month
                // but remember to represent 00:00 on the first of the month
                int daysToAdd = Math.min(currDateTz.getDayOfMonth(), daysInNextMonth) - 1;
                durationToAdd = durationToAdd.plusDays(daysToAdd);
            }
        }
        else if (dateGranularity == DateGranularity.year)
        {
            // Year steps keep the day of year, so after a 365-day year Mar 1 (day 60) lands on Feb
            // 29. Day 366 adds 364 days after Jan 1, landing on Dec 31.
            durationToAdd = DateRanges.durationForRestOfYear(currDateTz);
            if (currDateTz.getDayOfYear() > 1)
            {
                // adjust current duration so that it matches the start of the next year
                // but remember to represent 00:00 on the first day of the year
                int daysToAdd = (currDateTz.getDayOfYear() == 366 ? 364 : currDateTz.getDayOfYear() - 1);
                durationToAdd = durationToAdd.plusDays(daysToAdd);
            }
        }
        else if (dateGranularity == DateGranularity.decade)
        {
            // Adds the rest of this year plus 9 full years, reaching Jan 1 ten years on, then the
            // same day-of-year offset. Steps count from the current date, not from decade
            // boundaries. The values 49, 99 and 999 below give 50, 100 and 1000 years.
            durationToAdd = DateRanges.durationForRestOfYearPlusNumberOfYears(currDateTz, 9);
            if (currDateTz.getDayOfYear() > 1)
            {
                // adjust current duration so that it matches the start of the next decade
                // but remember to represent 00:00 on the first day of the year
                int daysToAdd = (currDateTz.getDayOfYear() == 366 ? 364 : currDateTz.getDayOfYear() - 1);
                durationToAdd = durationToAdd.plusDays(daysToAdd);
            }
        }
        else if (dateGranularity == DateGranularity.fiftyYears)
        {
            durationToAdd = DateRanges.durationForRestOfYearPlusNumberOfYears(currDateTz, 49);
            if (currDateTz.getDayOfYear() > 1)
            {
                // adjust current duration so that it matches the start of the next 50 years
                // but remember to represent 00:00 on the first day of the year
                int daysToAdd = (currDateTz.getDayOfYear() == 366 ? 364 : currDateTz.getDayOfYear() - 1);
                durationToAdd = durationToAdd.plusDays(daysToAdd);
            }
        }
        else if (dateGranularity == DateGranularity.century)
        {
            durationToAdd = DateRanges.durationForRestOfYearPlusNumberOfYears(currDateTz, 99);
            if (currDateTz.getDayOfYear() > 1)
            {
                // adjust current duration so that it matches the start of the next century
                // but remember to represent 00:00 on the first day of the year
                int daysToAdd = (currDateTz.getDayOfYear() == 366 ? 364 : currDateTz.getDayOfYear() - 1);
                durationToAdd = durationToAdd.plusDays(daysToAdd);
            }
        }
        else if (dateGranularity == DateGranularity.millennium)
        {
            durationToAdd = DateRanges.durationForRestOfYearPlusNumberOfYears(currDateTz, 999);
            if (currDateTz.getDayOfYear() > 1)
            {
                // adjust current duration so that it matches the start of the next millennium
                // but remember to represent 00:00 on the first day of the year
                int daysToAdd = (currDateTz.getDayOfYear() == 366 ? 364 : currDateTz.getDayOfYear() - 1);
                durationToAdd = durationToAdd.plusDays(daysToAdd);
            }
        }
        else
        {
            // Reached for nanos up to week; the assert runs only with assertions enabled.
            assert (dateGranularity.consistentDuration);
        }

        // ZonedDateTime.plus(Duration) works on the instant timeline, so across a daylight-saving
        // change the local time of day shifts.
        return currDateTz.plus(durationToAdd);
    }
}
