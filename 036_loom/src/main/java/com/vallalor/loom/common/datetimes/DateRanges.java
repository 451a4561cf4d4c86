package com.vallalor.loom.common.datetimes;

import java.time.Duration;
import java.time.Month;
import java.time.ZonedDateTime;
import java.time.chrono.Chronology;

/**
 * Duration constants and calendar-aware helpers used by DateRangeIncrementer.
 */
public class DateRanges
{
    // Using java's Duration class to represent an approximate range of time
    // The exception to this is when "restOfXXX" methods are invoked.
    public static final Duration  NANO = Duration.ofNanos(1L);
    public static final Duration  MILLI = Duration.ofMillis(1L);
    public static final Duration  SECOND = Duration.ofSeconds(1L);
    public static final Duration  MINUTE = Duration.ofMinutes(1L);
    public static final Duration  HOUR = Duration.ofHours(1L);
    public static final Duration  DAY = Duration.ofDays(1L);
    public static final Duration  WEEK = Duration.ofDays(7L);

    // the following are approximations - use the "restOfXXX" functions to get more accurate durations.
    public static final Duration  AVG_MONTH = Duration.ofDays(30L);

    public static final Duration  AVG_YEAR = Duration.ofDays(365L);

    /**
     * These averages use rough leap-day counts: decade 3653 days, fifty years 18263, century
     * 36525, millennium 365250. AVG_MONTH and AVG_YEAR ignore variation.
     */
    public static final Duration  AVG_DECADE = Duration.ofDays(365L * 10 + 3L);

    public static final Duration  AVG_FIFTY_YEARS = Duration.ofDays(365L * 50 + 13L);

    public static final Duration  AVG_CENTURY = Duration.ofDays(365L * 100 + 25L);

    public static final Duration  AVG_MILLENNIUM = Duration.ofDays(365L * 1000 + 250L);

    /**
     * Get days in year for given chronology (Year) value.
     */
    public static int daysInYear(final Chronology chronology, final int year)
    {
        // Leap status comes from the given chronology; the 366 and 365 counts are fixed regardless
        // of it.
        final boolean isLeapYear = chronology.isLeapYear(year);
        return isLeapYear ? 366 : 365;
    }

    /**
     * Creates a duration that represents an entire year (if it's a leap year, duration will be 366 days).
     */
    public static Duration durationOfYear(ZonedDateTime dateTime)
    {
        int totalDaysInYear = daysInYear(dateTime.getChronology(), dateTime.getYear());
        return Duration.ofDays(totalDaysInYear);
    }

    /**
     * Get days in the given month (Year value is retrieved from the ZonedDateTime parameter).
     */
    public static int daysInMonth(final ZonedDateTime dateTimeWithYear, final Month month)
    {
        // The month is taken to be in dateTimeWithYear's year; only February's length depends on
        // that year.
        final boolean isLeapYear = dateTimeWithYear.getChronology().isLeapYear(dateTimeWithYear.getYear());
        return month.length(isLeapYear);
    }

    /**
     * Creates a duration that represents an entire month.
     */
    public static Duration durationOfMonth(ZonedDateTime dateTime, Month month)
    {
        return Duration.ofDays(daysInMonth(dateTime, month));
    }

    /**
     * Returns a duration that represents X full years (where X = numYears).
     */
    public static Duration durationOfYearRange(Chronology chronology, int startYear, int numYears)
    {
        int numDays = 0;
        // A numYears of zero or less gives a zero duration.
        for(int i = 0; i < numYears; i++)
        {
            numDays += daysInYear(chronology, startYear+i);
        }
        return Duration.ofDays(numDays);
    }

    /**
     * Creates a duration that represents the rest of the current year.
     */
    public static Duration durationForRestOfYear(ZonedDateTime dateTime)
    {
        int totalDaysInYear = daysInYear(dateTime.getChronology(), dateTime.getYear());
        int dayOfYear = dateTime.getDayOfYear();
        // Includes the current day, so it reaches Jan 1 of next year at the same time of day.
        // Example: day 60 of a 365-day year gives 306 days; Dec 31 gives 1.
        return Duration.ofDays(totalDaysInYear - dayOfYear + 1);
    }

    /**
     * Creates a duration that represents the rest of the current year plus the number of years following this year.
     * @param numYears The number of full years from (startYear + 1) to include in the returned duration.
     *                 For example, if the input date is Sept 20, 2009 and you set numYears to 4 a duration
     *                 is returned that covers the rest of 2009 plus the full years 2010 to 2013.
     */
    public static Duration durationForRestOfYearPlusNumberOfYears(final ZonedDateTime dateTime, final int numYears)
    {
         Duration restOfYear = durationForRestOfYear(dateTime);
         // Covers years year+1 through year+numYears, so the total ends on Jan 1 of
         // year+numYears+1.
         Duration restOfDecade = durationOfYearRange(dateTime.getChronology(), dateTime.getYear() + 1, numYears);
         return restOfYear.plus(restOfDecade);
    }

    /**
     * Creates a duration that represents the rest of the current month (includes last full day in month).
     */
    public static Duration durationForRestOfMonth(ZonedDateTime dateTime)
    {
        return durationForRestOfMonth(dateTime, dateTime.getMonth());
    }

    /**
     * Creates a duration that represents the rest of the current month (includes last full day in month).
     * This version of the function allows you to determine what month you want.
     */
    public static Duration durationForRestOfMonth(ZonedDateTime dateTime, Month month)
    {
        final boolean isLeapYear = dateTime.getChronology().isLeapYear(dateTime.getYear());

        // improve calculation for special case: February in a leap year has 29 days - all other months are fixed length
        int totalDaysInMonth = month.length(isLeapYear);
        int daysInCurrMonth = dateTime.getDayOfMonth();
        // Includes the current day: Jan 15 gives 17 days, reaching Feb 1. dateTime's day must not
        // exceed the given month's length, or the result is zero or negative; day 31 with a 28-day
        // February gives -2 days.
        return Duration.ofDays(totalDaysInMonth - daysInCurrMonth + 1);
    }
}
