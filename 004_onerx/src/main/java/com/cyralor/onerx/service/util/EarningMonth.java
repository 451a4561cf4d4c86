/*
 * Converts between LocalDate or YearMonth values and "yyyy-MM" month keys, and derives the date
 * bounds that earnings are counted over. parse is the validation point that firstDay, lastDay and
 * hasACountableDay all go through, so a blank or malformed key becomes a UserInputException.
 * Countability is judged against yesterday in the DateTimeUtility.IST zone.
 */
package com.cyralor.onerx.service.util;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.UserInputException;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class EarningMonth {
    private static final DateTimeFormatter KEY_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM");

    private EarningMonth() {}

    public static String keyOf(final LocalDate date) {
        return KEY_FORMAT.format(date);
    }

    public static String keyOf(final YearMonth month) {
        return month.format(KEY_FORMAT);
    }

    /**
     * Surrounding whitespace is trimmed. Anything else that does not match yyyy-MM, including a
     * one-digit month, is reported with the raw key.
     */
    public static YearMonth parse(final String key) throws UserInputException {
        if (StringUtils.isBlank(key)) {
            throw new UserInputException("Month is required");
        }
        try {
            return YearMonth.parse(key.trim(), KEY_FORMAT);
        } catch (DateTimeParseException e) {
            throw new UserInputException("Month must look like 2026-09, got: " + key);
        }
    }

    public static LocalDate firstDay(final String key) throws UserInputException {
        return parse(key).atDay(1);
    }

    /**
     * Returns whichever of upTo and the month's last day is earlier. An upTo that falls before the
     * month starts is returned unchanged.
     */
    public static LocalDate noLaterThanTheEndOf(final YearMonth month, final LocalDate upTo) {
        LocalDate end = month.atEndOfMonth();
        return upTo.isBefore(end) ? upTo : end;
    }

    public static LocalDate lastCountableDay() {
        return LocalDate.now(DateTimeUtility.IST).minusDays(1);
    }

    /**
     * On the first day of a month, yesterday lies in the previous month, so the current month's
     * key gives false until the next day.
     */
    public static boolean hasACountableDay(final String key) throws UserInputException {
        return !firstDay(key).isAfter(lastCountableDay());
    }

    public static LocalDate lastDay(final String key) throws UserInputException {
        return parse(key).atEndOfMonth();
    }

    /**
     * Builds count consecutive months, oldest first, ending at last: count 3 gives last minus two
     * months, then last minus one, then last. Count 0 starts one month after last and yields an
     * empty list, and a negative count fails in the ArrayList constructor.
     */
    public static List<YearMonth> monthsEndingWith(final YearMonth last, final int count) {
        List<YearMonth> months = new ArrayList<>(count);
        for (YearMonth month = last.minusMonths(count - 1L); !month.isAfter(last); month = month.plusMonths(1)) {
            months.add(month);
        }
        return months;
    }
}
