/*
 * Converts between date-time text, milliseconds and calendars, using one static time zone that
 * setDefaultTimezone replaces for every later call. Each conversion builds its own strict
 * formatter through format(), so no SimpleDateFormat instance is shared between threads.
 * getCurrentTimeUTC and the millisTimeUTC methods format in UTC, and the file-name form swaps the
 * space and colons for an underscore and dashes.
 */
package com.zenrano.xcommon.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as the database and the protocol hold them: "yyyy-MM-dd HH:mm:ss" (optionally ":SSS"),
 * in the reference time zone of the installation.
 */
public class CCalendarUtils {

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_TIME_MILLIS_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	private static TimeZone timezone = TimeZone.getDefault();

	public static void setDefaultTimezone(String timezoneId) {
		// Null or blank ids are ignored; an unrecognised id gives GMT, as TimeZone.getTimeZone
		// does for unknown ids.
		if (timezoneId != null && timezoneId.trim().length() > 0) timezone = TimeZone.getTimeZone(timezoneId.trim());
	}

	private static SimpleDateFormat format(String pattern, TimeZone zone) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(zone);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		sdf.setLenient(false);
		return sdf;
	}

	public static Calendar getTimezonedInstance() {
		return Calendar.getInstance(timezone);
	}

	public static String getCurrentTime() {
		// Milliseconds follow a colon, not a dot, matching DATE_TIME_MILLIS_FORMAT.
		return format(DATE_TIME_MILLIS_FORMAT, timezone).format(new Date());
	}

	public static String getCurrentTimeUTC() {
		return format(DATE_TIME_FORMAT, TimeZone.getTimeZone("UTC")).format(new Date());
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long getCurrentTimeMillisUTC() {
		return System.currentTimeMillis();
	}

	public static String calendarToString(Calendar calendar) {
		// Formats in the calendar's own zone, not the shared one.
		SimpleDateFormat sdf = format(DATE_TIME_FORMAT, calendar.getTimeZone());
		return sdf.format(calendar.getTime());
	}

	public static String calendarToStringForFileName(Calendar calendar) {
		return format("yyyy-MM-dd_HH-mm-ss", calendar.getTimeZone()).format(calendar.getTime());
	}

	/** Parses "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm:ss:SSS"; null when the text is none of these. */
	public static Calendar stringToCalendar(String text) {
		if (text == null) return null;
		// The pattern is chosen by length alone, 10, 19 or 23 characters; any other length, such
		// as an ISO text ending in Z, gives null.
		String pattern = text.length() == 10 ? DATE_FORMAT : text.length() == 19 ? DATE_TIME_FORMAT : text.length() == 23 ? DATE_TIME_MILLIS_FORMAT : null;
		if (pattern == null) return null;
		try {
			// Parsed in the shared zone and returned in a calendar of that same zone.
			Date date = format(pattern, timezone).parse(text);
			Calendar calendar = getTimezonedInstance();
			calendar.setTime(date);
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	public static Calendar millisTimeToCalendar(long millis) {
		Calendar calendar = getTimezonedInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	public static String millisTimeToDateString(long millis) {
		return format(DATE_TIME_FORMAT, timezone).format(new Date(millis));
	}

	public static String millisTimeUTCToDateString(long millis) {
		return format(DATE_TIME_FORMAT, TimeZone.getTimeZone("UTC")).format(new Date(millis));
	}

	public static String millisTimeUTCToIso8601String(long millis) {
		return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC")).format(new Date(millis));
	}

	/** "1h 02m 03s 004ms"-like duration. */
	public static String millisTimeToDurationString(long millis) {
		// 3723004 ms gives h=1, m=2, s=3, ms=4, so 1h 02m 03s 004ms; 45000 drops hours and minutes
		// to give 45s 000ms, and hours are never split into days.
		long h = millis / 3600000L, m = (millis / 60000L) % 60, s = (millis / 1000L) % 60, ms = millis % 1000;
		return (h > 0 ? h + "h " : "") + (h > 0 || m > 0 ? String.format("%02dm ", m) : "") + String.format("%02ds %03dms", s, ms);
	}

	/** Time left when {@code done} of {@code total} items took {@code elapsed} ms. */
	public static long calculateExtimatedTimeLeft(long done, long total, long elapsed) {
		// A non-positive done count returns -1 because no rate is known; 25 of 100 done in 50000
		// ms gives 50000*75/25 = 150000.
		if (done <= 0) return -1;
		return elapsed * (total - done) / done;
	}
}
