/*
 * Packs per-hour earning counts into one comma-separated string and unpacks them again, with one
 * "DD:HH=approved/video" entry per EarningHour. encode sorts a copy by day then hour and zero-pads
 * through twoDigits. decode splits the entries and passes each to decodeEntry, which checks
 * separator positions, parses digit-only numbers and applies range checks. Decoding is all or
 * nothing: one bad entry makes the whole result null, and so does blank input. toHour turns a row
 * into the same EarningHour shape.
 */
package com.cyralor.onerx.service.util;

import com.cyralor.onerx.model.earning.EarningHour;
import com.cyralor.onerx.model.earning.EarningHourRow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class HourDetailCodec {
    private static final String ENTRY_SEPARATOR = ",";
    private static final char DAY_SEPARATOR = ':';
    private static final char COUNT_SEPARATOR = '=';
    private static final char VIDEO_SEPARATOR = '/';

    private static final Comparator<EarningHour> BY_DAY_AND_HOUR =
            Comparator.comparingInt(EarningHour::getDayOfMonth).thenComparingInt(EarningHour::getHourOfDay);

    private HourDetailCodec() {}

    /**
     * Null or empty input gives null rather than an empty string. Day 5, hour 9, 12 approved and 3
     * videos encodes as 05:09=12/3, and sorting a copy leaves the caller's list order untouched.
     */
    public static String encode(final List<EarningHour> hours) {
        if (hours == null || hours.isEmpty()) {
            return null;
        }
        List<EarningHour> ordered = new ArrayList<>(hours);
        ordered.sort(BY_DAY_AND_HOUR);
        StringBuilder packed = new StringBuilder();
        for (EarningHour hour : ordered) {
            if (packed.length() > 0) {
                packed.append(ENTRY_SEPARATOR);
            }
            packed.append(twoDigits(hour.getDayOfMonth())).append(DAY_SEPARATOR)
                    .append(twoDigits(hour.getHourOfDay())).append(COUNT_SEPARATOR)
                    .append(hour.getApprovedCount()).append(VIDEO_SEPARATOR).append(hour.getVideoCount());
        }
        return packed.toString();
    }

    public static List<EarningHour> decode(final String packed) {
        if (StringUtils.isBlank(packed)) {
            return null;
        }
        List<EarningHour> hours = new ArrayList<>();
        // The -1 limit keeps trailing empty entries, so a trailing comma yields an empty entry
        // that fails and nulls the whole result.
        for (String entry : packed.trim().split(ENTRY_SEPARATOR, -1)) {
            EarningHour hour = decodeEntry(entry);
            if (null == hour) {
                return null;
            }
            hours.add(hour);
        }
        return hours;
    }

    private static EarningHour decodeEntry(final String entry) {
        int dayAt = entry.indexOf(DAY_SEPARATOR);
        int countAt = entry.indexOf(COUNT_SEPARATOR);
        int videoAt = entry.indexOf(VIDEO_SEPARATOR);
        // Uses the first occurrence of each separator. It requires ':', '=' and '/' in that order,
        // with at least one character before ':', between each pair and after '/'.
        if (dayAt < 1 || countAt < dayAt + 2 || videoAt < countAt + 2 || videoAt == entry.length() - 1) {
            return null;
        }
        Integer day = number(entry.substring(0, dayAt));
        Integer hourOfDay = number(entry.substring(dayAt + 1, countAt));
        Integer approved = number(entry.substring(countAt + 1, videoAt));
        Integer video = number(entry.substring(videoAt + 1));
        if (null == day || null == hourOfDay || null == approved || null == video) {
            return null;
        }
        // Negatives cannot reach this check because number accepts digits only, so the hour needs
        // only an upper bound, and video may not exceed approved.
        if (day < 1 || day > 31 || hourOfDay > 23 || video > approved) {
            return null;
        }
        return EarningHour.builder()
                .dayOfMonth(day)
                .hourOfDay(hourOfDay)
                .approvedCount(approved)
                .videoCount(video)
                .build();
    }

    private static Integer number(final String value) {
        String trimmed = value.trim();
        if (StringUtils.isEmpty(trimmed)) {
            return null;
        }
        // Rejecting non-digits excludes signs. A digit string too large for int still fails in
        // Integer.valueOf and becomes null.
        for (int i = 0; i < trimmed.length(); i++) {
            if (!Character.isDigit(trimmed.charAt(i))) {
                return null;
            }
        }
        try {
            return Integer.valueOf(trimmed);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes 07, and leaves 10 and above as they are.
     */
    public static String twoDigits(final int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Only the day of month is kept from the row's date; its year and month are dropped.
     */
    public static EarningHour toHour(final EarningHourRow row) {
        return EarningHour.builder()
                .dayOfMonth(row.getDate().getDayOfMonth())
                .hourOfDay(row.getHourOfDay())
                .approvedCount(row.getApprovedCount())
                .videoCount(row.getVideoCount())
                .build();
    }
}
