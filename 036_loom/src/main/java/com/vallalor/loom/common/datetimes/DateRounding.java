package com.vallalor.loom.common.datetimes;

import java.time.Duration;
import java.time.Month;
import java.time.ZonedDateTime;

/**
 * Utilities for rounding dates based on the specified {@link DateGranularity}.
 */
public class DateRounding {
    /**
     * Truncates the given date at the specified granularity.
     */
    public static ZonedDateTime truncate(ZonedDateTime dateTime, DateGranularity dateGranularity) {
        // Only the truncated value is used and the duration is ignored, so week truncation still
        // lands on the Monday.
        return getRoundingInfo(dateTime, dateGranularity).truncatedDateTime;
    }

    /**
     *
     * Rounds the given date up to the specified granularity.
     * <p>
     * Note: If the date is already exactly one of the truncated values (e.g., 2015-06-01T00:00:00-05:00[US/Eastern]
     * for date granularity of months), this function returns the date unchanged. Week granularity is the exception:
     * it always advances to the start of the following week.
     *       (e.g. 2015-06-11T00:00:08-05:00[US/Eastern] + minute -> 2015-06-11T00:01:00-05:00[US/Eastern].
     *             2015-06-01T00:00:00-05:00[US/Eastern] + minute -> 2015-06-01T00:00:00-05:00[US/Eastern]).
     * <p>
     */
    public static ZonedDateTime roundUp(ZonedDateTime dateTime, DateGranularity dateGranularity) {
        // Example: 2015-06-11T00:00:08 at minute granularity truncates to 00:00:00 and has one
        // minute added, giving 00:01:00. An already aligned value gets a zero duration and comes
        // back unchanged.
        RoundInfo roundInfo = getRoundingInfo(dateTime, dateGranularity);
        // Whole days go on the local date, so a daylight-saving change inside the range still
        // lands on the next midnight.
        long days = roundInfo.durationToAdd.toDays();
        return days > 0 ? roundInfo.truncatedDateTime.plusDays(days) : roundInfo.truncatedDateTime.plus(roundInfo.durationToAdd);
    }

    /**
     * Holds the truncated value and the amount that carries it to the next boundary.
     */
    static final class RoundInfo {
        final ZonedDateTime truncatedDateTime;
        final Duration durationToAdd;

        RoundInfo(ZonedDateTime truncatedDateTime, Duration durationToAdd) {
            this.truncatedDateTime = truncatedDateTime;
            this.durationToAdd = durationToAdd;
        }
    }

    private static RoundInfo getRoundingInfo(ZonedDateTime dateTime, DateGranularity dateGranularity) {
        // Set once any field finer than the granularity is found non-zero, and only then is a unit
        // added for rounding up. Fields are checked from finest to coarsest so this flag
        // accumulates.
        boolean valuesSet = false;
        Duration durationToAdd = Duration.ZERO;

        // Calculate all the rounding done for each granularity
        if (dateGranularity == DateGranularity.nanos) {
            // Nothing is finer than nanoseconds, so there is nothing to clear or add.
            return new RoundInfo(dateTime, Duration.ZERO);
        }

        int nanoVal = dateTime.getNano();
        if ((dateGranularity.order > DateGranularity.nanos.order) && nanoVal != 0) {
            nanoVal = 0;
            valuesSet = true;
        }

        int secondVal = dateTime.getSecond();
        // At the granularity's own field, a unit is added only if a finer field was cleared above.
        if ((dateGranularity.order > DateGranularity.second.order) && secondVal != 0) {
            secondVal = 0;
            valuesSet = true;
        } else if (dateGranularity.order == DateGranularity.second.order && valuesSet) {
            durationToAdd = DateRanges.SECOND;
        }

        int minuteVal = dateTime.getMinute();
        if ((dateGranularity.order > DateGranularity.minute.order) && minuteVal != 0) {
            minuteVal = 0;
            valuesSet = true;
        } else if (dateGranularity.order == DateGranularity.minute.order && valuesSet) {
            durationToAdd = DateRanges.MINUTE;

        }

        int hourVal = dateTime.getHour();
        if ((dateGranularity.order > DateGranularity.hour.order) && hourVal != 0) {
            hourVal = 0;
            valuesSet = true;
        } else if (dateGranularity.order == DateGranularity.hour.order && valuesSet) {
            durationToAdd = DateRanges.HOUR;
        }

        // DayOfWeek ordinals start at Monday, so stepping back by the ordinal lands on the start of the week.
        int dayOfWeek = dateTime.getDayOfWeek().ordinal();
        boolean dayIsSet = false;
        // Week always adds a full week, even when the date is already a Monday at midnight.
        if ((dateGranularity.order == DateGranularity.week.order)) {
            durationToAdd =  DateRanges.WEEK;
            // The shift must happen before day, month and year are read, because the Monday can
            // fall in the previous month or year.
            dateTime = dateTime.minusDays(dayOfWeek);

            // Keep the Monday day of month instead of resetting it to the first of the month.
            valuesSet = true;
            dayIsSet = true;
        }

        int dayVal = dateTime.getDayOfMonth();
        if (!dayIsSet && (dateGranularity.order > DateGranularity.day.order) && dayVal != 1) {
            dayVal = 1;
            valuesSet = true;
        } else if (dateGranularity.order == DateGranularity.day.order && valuesSet) {
            durationToAdd = DateRanges.DAY;
        }

        Month monthVal = dateTime.getMonth();
        if ((dateGranularity.order > DateGranularity.month.order) && monthVal != Month.JANUARY) {
            monthVal = Month.JANUARY;
            valuesSet = true;
        } else if (dateGranularity.order == DateGranularity.month.order && valuesSet) {
            // Month and year durations are computed from the date rather than taken as a fixed
            // length.
            durationToAdd = DateRanges.durationOfMonth(dateTime, monthVal);
        }

        int yearVal = dateTime.getYear();
        // Anything coarser than a year truncates to the decade: 2015 becomes 2010, and rounding up
        // then adds ten years from 2010.
        if ((dateGranularity.order > DateGranularity.year.order) && yearVal % 10 != 0) {
            yearVal = (yearVal / 10) * 10;
            valuesSet = true;
        } else if (dateGranularity.order == DateGranularity.year.order && valuesSet) {
            durationToAdd = DateRanges.durationOfYear(dateTime);
        }

        // Decade has no field of its own, so its duration is set after the year truncation and
        // starts from the truncated year.
        if (dateGranularity.order == DateGranularity.decade.order && valuesSet) {
            durationToAdd = DateRanges.durationOfYearRange(dateTime.getChronology(), yearVal, 10);
        }

        // Rebuilt in the original zone. If the local time falls in a daylight-saving gap,
        // ZonedDateTime.of moves it later by the length of the gap.
        ZonedDateTime truncatedDateTime =
                ZonedDateTime.of(yearVal, monthVal.getValue(), dayVal, hourVal, minuteVal, secondVal, nanoVal,
                                 dateTime.getZone());
        return new RoundInfo(truncatedDateTime, durationToAdd);
    }
}
