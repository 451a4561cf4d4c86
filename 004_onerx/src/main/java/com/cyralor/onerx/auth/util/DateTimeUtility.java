/*
 * Static helpers that convert between java.util.Date, SQL dates and timestamps, java.time values,
 * epoch milliseconds and formatted strings, and that do date arithmetic and duration formatting.
 * Each method is independent and stateless apart from the shared pattern and zone constants. Zones
 * are not uniform: some methods use Asia/Kolkata (IST) explicitly, while others use the JVM
 * default zone through SimpleDateFormat, Calendar, LocalDate.now or ZoneId.systemDefault. The
 * results of mixed callers agree only when the default zone is IST. Failure handling also varies:
 * some methods log and return null or 0, some throw IllegalArgumentException, and some let
 * DateTimeParseException propagate.
 */
package com.cyralor.onerx.auth.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DateTimeUtility {

    private DateTimeUtility() {}

    private static final Logger log = LogManager.getLogger(DateTimeUtility.class);
	
	private static final String ASIA_KOLKATA = "Asia/Kolkata";
	public static final ZoneId IST = ZoneId.of(ASIA_KOLKATA);

    public static final String MYRX_DATE_FORMAT = "dd-MMM-yyyy";

    public static final String MYRX_DATE_TIME_FORMAT = MYRX_DATE_FORMAT + ", HH:mm";

    public static final String MYRX_DATE_TIME_FORMAT_MID_NIGHT = MYRX_DATE_FORMAT + ", 00:00";

    public static final String MYRX_TIME_FORMAT = "HH:mm:ss";

    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static final String DD_MMM_YYYY_HH_MM_SS = "dd-MMM-yyyy HH:mm:ss";

    public static final String DD_MM_YYYY_HH_MM_A = "dd-MM-yyyy hh:mm a";

    public static final String MYRX_ONLY_TIME_FORMAT = "hh:mm a";

    /**
     * 1000*60*60*24 is computed in int arithmetic and gives 86,400,000, which fits in an int, so
     * it does not overflow before boxing.
     */
    public static final Long MS_IN_ONE_DAY = Long.valueOf(1000*60*60*24);
    public static final Long MS_IN_ONE_HOUR = Long.valueOf(1000*60*60);

    // IST as a fixed milliseconds offset (standard offset at the epoch).
    public static final long IST_OFFSET_MILLIS =
            IST.getRules().getStandardOffset(Instant.EPOCH).getTotalSeconds() * 1000L;

	/**
	 * A new SimpleDateFormat is built on each call, so no formatter is shared between threads; it
	 * formats in the default locale and zone, and a null date yields null.
	 */
	public static String formattedStringFromDate(Date date, String format) {
		if (date != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

			simpleDateFormat.applyPattern(format);

			return simpleDateFormat.format(date);
		}
		return null;
	}

	public static String formattedStringFromTemporal(TemporalAccessor temporal, String format) {
		if (temporal == null)
			return null;
		
		// Locale.ENGLISH keeps month names such as "MMM" in English whatever the JVM locale is.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format, Locale.ENGLISH);
	    return formatter.format(temporal);  		
	}

	/**
	 * A parse failure is logged and returns null; getSqldateFromStringDate and
	 * sqlTimestampFromDateStr turn that null into an IllegalArgumentException.
	 */
	public static Date dateFromDateString(String dateStr, String formatStr) {
		DateFormat format = new SimpleDateFormat(formatStr);
		try {
			return format.parse(dateStr);
		} catch (ParseException e) {
			log.error("Error Parsing Date {} with format {}", dateStr, formatStr, e);
		}
		return null;
	}

	/**
	 * ZoneId.SHORT_IDS maps "IST" to Asia/Kolkata, so this resolves to the same zone as the IST
	 * constant.
	 */
	public static LocalDateTime localDateTimeFromMillis(long millis) {
		return Instant.ofEpochMilli(millis)
                .atZone(ZoneId.of(ZoneId.SHORT_IDS.get("IST")))
                .toLocalDateTime();
	}

    public static LocalDateTime localDateTimeFromDateString(String dateStr, String formatStr) {
		// This formatter uses the default locale and has no fallback, so a mismatched string
		// throws DateTimeParseException to the caller.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(formatStr);
		return LocalDateTime.parse(dateStr, formatter);
    }

    public static LocalDate localDateFromDateString(String dateStr, String formatStr) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(formatStr);
		return LocalDate.parse(dateStr, formatter);
	}

	public static java.sql.Date getSqldateFromDate(Date date) {
        return new java.sql.Date(date.getTime());
	}

    public static java.sql.Date getSqldateFromStringDate(String dateStr, String formatStr) {
        Date date = dateFromDateString(dateStr, formatStr);
        if (date == null) {
            throw new IllegalArgumentException("Unparseable date: " + dateStr + " with format " + formatStr);
        }
        return new java.sql.Date(date.getTime());
    }

    public static Timestamp sqlTimestampFromDateStr(String dateStr, String formatStr) {
        Date date = dateFromDateString(dateStr, formatStr);
        if (date == null) {
            throw new IllegalArgumentException("Unparseable date: " + dateStr + " with format " + formatStr);
        }
        return new Timestamp(date.getTime());
    }

    /**
     * Unlike dateFromDateString, a parse failure returns 0L, which callers cannot tell apart from
     * the epoch itself.
     */
    public static Long milliSecsFromDateString(String dateStr, String formatStr) {
		DateFormat format = new SimpleDateFormat(formatStr);
		try {
			Date date = format.parse(dateStr);

			return date.getTime();
		} catch (ParseException e) {
			log.error("Error Parsing Date {} with format {}", dateStr, formatStr,e);
		}
		return 0L;
	}

    public static Long milliSecsFromStartLocalDate(String localDateStr, String formatStr) {
		LocalDate date = LocalDate.parse(localDateStr, DateTimeFormatter.ofPattern(formatStr));
		// Midnight here is placed in the system default zone, not IST, so the result differs from
		// istStartOfDayMillis on a non-IST JVM.
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

    public static Long milliSecsFromLocalDateTime(LocalDateTime localDateTime) {
		return localDateTime.atZone(ZoneId.of(ZoneId.SHORT_IDS.get("IST"))).toInstant().toEpochMilli();
	}

	public static String milliSecsToDateString(Long milliSecs) {
		// Both null and 0 give null, so the epoch instant itself can never be formatted by this
		// method.
		if (milliSecs != null && milliSecs != 0) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

			simpleDateFormat.applyPattern(MYRX_DATE_FORMAT);

			return simpleDateFormat.format(new Date(milliSecs));
		}
		return null;
	}

	public static Date getMidnight(Date date) {
		// Calendar.getInstance uses the default zone, so the result is the local midnight of the
		// default zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

	/**
	 * The result matches istStartOfDayMillis for the same day only when the system default zone is
	 * IST.
	 */
	public static Instant getMidnight(String dateString, String format) {
		// Parse the given date string to LocalDate
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
		LocalDate localDate = LocalDate.parse(dateString, formatter);

		// Get the midnight LocalDateTime
		LocalDateTime midnightDateTime = localDate.atStartOfDay();

		// Convert LocalDateTime to Instant using the system default time zone
		return midnightDateTime.atZone(ZoneId.systemDefault()).toInstant();
	}

	public static Instant getMidnight(LocalDate localDate) {
		// Get the midnight LocalDateTime
		LocalDateTime midnightDateTime = localDate.atStartOfDay();

		// Convert LocalDateTime to Instant using the system default time zone
		return midnightDateTime.atZone(ZoneId.systemDefault()).toInstant();
	}

	public static String milliSecsToDateStringFormat(Long milliSecs, String format) {

		// As in milliSecsToDateString, 0 is treated like null and yields null.
		if (milliSecs != null && milliSecs != 0) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

			simpleDateFormat.applyPattern(format);

			return simpleDateFormat.format(new Date(milliSecs));
		}
		return null;
	}
	
	public static int getYearsBetweenDates(Date date) {
        LocalDate checkDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate currentDate = LocalDate.now();

        if(checkDate != null) {
        	// The value counts only whole years: a date one day short of 24 years before today
        	// gives 23.
        	return Period.between(checkDate, currentDate).getYears();
        }
        return 0;
	}
	
    public static int getMonthsBetweenDates(Date date) {
        LocalDate checkDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate currentDate = LocalDate.now();

        if(checkDate != null) {
            // getMonths returns only the month component of the period, from 0 to 11, not the
            // total; a gap of 1 year and 2 months gives 2.
            return Period.between(checkDate, currentDate).getMonths();
        }
        return 0;
    }

	public static Date addDaysToDate(final Date date, final int days)
	{
		// Calendar.add carries overflow into larger fields, so adding 5 days to the 28th of a
		// 30-day month lands on the 3rd of the next month; a new Date is returned and the input is
		// left unchanged.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, days);
		Date newDate = new Date();
		newDate.setTime(calendar.getTime().getTime());
		return newDate;
	}

	public static Long addDaysToMilliseconds(Long ms, Integer days) {
		// ChronoUnit.DAYS on an Instant adds exactly 86,400 seconds per day, with no zone or
		// daylight-saving adjustment.
		return Instant.ofEpochMilli(ms).plus(days, ChronoUnit.DAYS).toEpochMilli();
	}

	public static Date addMinutesToDate(final Date date, final int minutes)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, minutes);
		Date newDate = new Date();
		newDate.setTime(calendar.getTime().getTime());
		return newDate;
	}

	public static Date addHoursToDate(final Date date, final int hours)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.HOUR, hours);
		Date newDate = new Date();
		newDate.setTime(calendar.getTime().getTime());
		return newDate;
	}
	
	public static Date addMonthsToDate(final Date date, final int months)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// When the target month is shorter, Calendar clamps the day to that month's last day, so
		// the 31st plus one month becomes the 30th or earlier.
		calendar.add(Calendar.MONTH, months);
		Date newDate = new Date();
		newDate.setTime(calendar.getTime().getTime());
		return newDate;
	}

	public static Date addYearsToDate(final Date date, final int years)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.YEAR, years);
		Date newDate = new Date();
		newDate.setTime(calendar.getTime().getTime());
		return newDate;
	}
	
	public static Long convertAgeInYearsToMillis(final Integer years) {
		// Null and 0 both yield null; otherwise the result is IST midnight on today's date minus
		// the given years.
		if(years != null && years != 0) {
		    // Date of birth for the given age
		    LocalDate dob = LocalDate.now().minusYears(years);
		    
		    // Get the time zone
		    ZoneId zoneId = ZoneId.of(ASIA_KOLKATA);
		    
		    // Convert to milliseconds
		    return dob.atStartOfDay(zoneId).toInstant().toEpochMilli();
		}
		return null;
	}
	
    public static Integer getTimeDifferenceInSeconds(String startDate, String endDate , String format) {
        try {
        	SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            String startDateTimeString = startDate;
            String endDateTimeString = endDate;

            Date startDateTime = dateFormat.parse(startDateTimeString);
            Date endDateTime = dateFormat.parse(endDateTimeString);

            // Calculate the difference in seconds
            Long difference = (endDateTime.getTime() - startDateTime.getTime()) / 1000L;

            return difference.intValue();
        } catch (Exception e) {
        	log.error(e.getMessage(),e);
        }
        // A parse failure is logged and returns 0, the same value that equal times produce.
        return 0;
    }

    public static Long getDaysDifferenceFromMS(Long startMS, Long endMS) {
        if (null != startMS && null != endMS) {
            // Integer division drops partial days: 1.5 days of milliseconds gives 1, and -1.5 days
            // gives -1.
            return ((endMS - startMS) / MS_IN_ONE_DAY);
        }
        return 0L;
    }

    public static Long getTimeDifferenceInDays(String startDate, String endDate , String format) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            String startDateTimeString = startDate;
            String endDateTimeString = endDate;

            Date startDateTime = dateFormat.parse(startDateTimeString);
            Date endDateTime = dateFormat.parse(endDateTimeString);

            // Calculate the difference in milliseconds
            long difference = endDateTime.getTime() - startDateTime.getTime();

            // Convert milliseconds to days using TimeUnit
            return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
        	log.error(e.getMessage(),e);
        }
        return 0L;
    }

    public static long getStartOfTodayInMillis() {
        // Get current LocalDate
        LocalDate today = LocalDate.now();

        // Get start of day as LocalDateTime
        LocalDateTime startOfDay = today.atStartOfDay();

        // Get system default or specific ZoneId for time zone
        ZoneId zoneId = ZoneId.of(ASIA_KOLKATA);

        // Convert LocalDateTime to milliseconds
        return startOfDay.atZone(zoneId).toInstant().toEpochMilli();
    }

    public static Long timeToMillis(String time) {
        if(StringUtils.isBlank(time)) {
            return null;
        }
        // LocalTime.parse accepts ISO times such as "09:30" or "09:30:15"; "09:30" adds 34,200,000
        // ms to IST midnight of today.
        LocalTime localTime = LocalTime.parse(time);
        long milliseconds = localTime.toSecondOfDay()*1000L;
        return getStartOfTodayInMillis()+milliseconds;
    }

    public static String convertGmtTimeToIst(String gmtDateTimeStr) {
        try {
            // Define the date-time formatter
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(YYYY_MM_DD_HH_MM_SS);

            // Parse the input string to LocalDateTime (which assumes GMT)
            LocalDateTime gmtDateTime = LocalDateTime.parse(gmtDateTimeStr, formatter);

            // Convert to GMT ZonedDateTime (since the input is assumed GMT)
            ZonedDateTime gmtZonedDateTime = gmtDateTime.atZone(ZoneOffset.UTC);

            // Convert GMT ZonedDateTime to IST ZonedDateTime
            ZonedDateTime istZonedDateTime = gmtZonedDateTime.withZoneSameInstant(ZoneId.of(ASIA_KOLKATA));

            // Format the IST ZonedDateTime to a 24-hour time string
            return istZonedDateTime.format(formatter);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        // Any failure, including a string in another format, returns the input unchanged.
        return gmtDateTimeStr;
    }

    /**
     * For example, 90061 seconds is split into 1 day, 1 hour, 1 minute and 1 second, giving "1 d 1
     * h 1 m 1 s". Zero-valued days, hours and minutes are omitted, but seconds are always shown,
     * so 3600 gives "1 h 0 s".
     */
    public static String getDurationFromSecs(Long secs) {
        if (secs == null || secs <= 0L) {
            return "0 s";
        }

        long seconds = secs;

        long days = seconds / 86400;
        seconds -= days * 3600 * 24;

        long hrs = seconds / 3600;
        seconds -= hrs * 3600;

        long mins = seconds / 60;
        seconds -= mins * 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append(" d ");
        }
        if (hrs > 0) {
            sb.append(hrs).append(" h ");
        }
        if (mins > 0) {
            sb.append(mins).append(" m ");
        }
        sb.append(seconds).append(" s");

        return sb.toString().trim();
    }

	/**
	 * The comparison is strict, so ranges that only touch (end1 equal to start2) do not count as
	 * overlapping.
	 */
	public static boolean isTimeOverlapping
	(LocalTime start1, LocalTime end1, LocalTime start2, LocalTime end2) {
		// Check if either time range overlaps with the other
		return start1.isBefore(end2) && end1.isAfter(start2);
	}

	/**
	 * Epoch millis → IST calendar date.
	 */
	public static LocalDate istLocalDate(long millis) {
		return Instant.ofEpochMilli(millis).atZone(IST).toLocalDate();
	}

	/**
	 * IST 00:00:00 of {@code day}, as epoch millis.
	 */
	public static long istStartOfDayMillis(LocalDate day) {
		return day.atStartOfDay(IST).toInstant().toEpochMilli();
	}

	/**
	 * Format {@code millis} as an IST date string using the given pattern
	 * (delegates to {@link #istLocalDate}). Returns null on null input.
	 */
	public static String istDateString(Long millis, String format) {
		return millis == null ? null
				: istLocalDate(millis).format(DateTimeFormatter.ofPattern(format, Locale.ENGLISH));
	}

}
