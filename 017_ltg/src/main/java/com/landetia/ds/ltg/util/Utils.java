package com.landetia.ds.ltg.util;

import java.io.PrintWriter;
import java.security.Security;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common utils.
 *
 */
public class Utils {
	private final static Logger log = LoggerFactory.getLogger(Utils.class);

	private Utils() {
		// no objects
	}

	public static void conditional(boolean condition, Runnable runnable) {
		if(condition) {
			runnable.run();
		}
	}
	
	/**
	 * Joins with ", "; an empty array gives "".
	 */
	public static <E extends Enum<E>> String possibleValues(E[] values) {
		StringBuilder builder = new StringBuilder();
		for(int i=0; i<values.length; i++) {
			E e = values[i];
			if(i>0) {
				builder.append(", ");
			}
			builder.append(e.toString());
		}
		return builder.toString();
	}

	public static short toShort(double d) {
		// The long from Math.round is narrowed twice, so out-of-range values wrap, e.g. 40000.0
		// gives -25536.
		return (short)(int)Math.round(d);
	}
	
	public static short toShort(float f) {
		return (short)Math.round(f);
	}

	public static float toFloat(short s, int divisor) {
		// Divides in double, then narrows, e.g. 125 with divisor 10 gives 12.5.
		return (float)((double)s/divisor);
	}
	
	public static short toShort(float f, int multiplier) {
		return (short)Math.round(f * multiplier);
	}

	public static final String DT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss[.SSS][XXXXX][X]";
	/**
	 * 'Z' is a literal, so the formatted time must already be UTC.
	 */
	public static final String OUT_DT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	public final static DateTimeFormatter DT_FORMATTER = new DateTimeFormatterBuilder().appendPattern(OUT_DT_FORMAT).toFormatter();
	public final static DateTimeFormatter DT_FORMATTER_NO_MILLIS = new DateTimeFormatterBuilder().appendPattern(
			"yyyy-MM-dd'T'HH:mm:ss'Z'").toFormatter();

	public static final String OUT_ZDT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSX";
	public static final DateTimeFormatter ZDT_FORMATTER = new DateTimeFormatterBuilder()
			.appendPattern(OUT_ZDT_FORMAT).toFormatter(); 

	public static boolean sameSign(double v1, double v2) {
		// Zero and -0.0 both count as non-negative.
		return (v1<0)==(v2<0);
	}
	
	/**
	 * @return LocalDateTime of the current utc time
	 */
	public static LocalDateTime getUtcNow() {
		return LocalDateTime.now(ZoneOffset.UTC);
	}
	
	/**
	 * @return LocalDateTime utc presentation of the input, or the current utc time if input is null
	 */
	public static LocalDateTime getUtcTimeOrNow(@Nullable ZonedDateTime dateTime) {
		if(dateTime==null) {
			return getUtcNow();
		}
		return getUtcTime(dateTime);
	}

	/**
	 * @return LocalDateTime utc presentation of the input, or null if input is null
	 */
	@Nullable
	public static LocalDateTime getUtcTime(@Nullable ZonedDateTime dateTime) {
		if(dateTime!=null) {
			return LocalDateTime.ofInstant(dateTime.toInstant(), ZoneOffset.UTC);
		}
		return null;
	}

	/**
	 * @param epochMillis millis since 1970-1-1T00:00:00
	 * @return LocalDateTime utc presentation of the input
	 */
	public static LocalDateTime getUtcTime(long epochMillis) {
		// For example, 1500 ms gives second 1 and 500000000 nanos. Negative millis not divisible
		// by 1000 give negative nanos, which ofEpochSecond rejects.
		return LocalDateTime.ofEpochSecond(epochMillis/1000, (int)(1000000 * (epochMillis%1000)), ZoneOffset.UTC);
	}
	
	/**
	 * @param dt time without zone offset
	 * @return dt in iso format
	 */
	public static String toIso(LocalDateTime dt) {
		return DT_FORMATTER.format(dt);
	}

	/**
	 * @param dt time without zone offset
	 * @param inclMillis to include . or not
	 * @return iso format
	 */
	public static String toIso(LocalDateTime dt, boolean inclMillis) {
		return inclMillis ? DT_FORMATTER.format(dt) : DT_FORMATTER_NO_MILLIS.format(dt);
	}
	
	public static double roundValue(double value, int decimalPlaces) {
		// For example, 1.23456 with 2 places gives round(123.456) / 100 = 1.23.
		return Math.round(value * Math.pow(10, decimalPlaces)) / Math.pow(10, decimalPlaces);
	}

	public static float roundValue(float value, int decimalPlaces) {
		return (float)(Math.round(value * Math.pow(10, decimalPlaces)) / Math.pow(10, decimalPlaces));
	}

	public static String doubleArrayToString(final double[] array, final int decimalPlaces) {
		// %% escapes the percent sign, so 3 places gives " %.3f", and each value is preceded by a
		// space.
		final String format = String.format(" %%.%df", decimalPlaces);
		final StringBuilder sb = new StringBuilder();
		for (final double val : array) {
			sb.append(String.format(format, val));
		}
		return sb.toString();
	}

	public static void printf(@NotNull PrintWriter writer, @NotNull String format, Object... values) {
		writer.printf(format, values);
	}
	
	/**
	 * These are JVM-wide security properties and affect address caching for the whole process.
	 */
	public static void reduceDnsTtl() {
		log.info("[utils reduce-dns-cache-ttl ttl=1s]");
		// Sets the cache TTL to 1 second
		Security.setProperty("networkaddress.cache.ttl", "1");
		// Sets the cache negative TTL to 3 seconds
		Security.setProperty("networkaddress.cache.negative.ttl", "3");
	}

	public static Object parseValue(String[] value) {
		// Only a single-element array is unwrapped and parsed. Other arrays, including empty ones,
		// are returned unparsed.
		return value.length==1 ? parseString(value[0]) : value;
	}

	/**
	 * Parses the value into a Long, Double or Boolean, falling back to the string itself.
	 */
	public static Object parseString(String value) {
		// Long is tried before Double so that "5" stays integral. Boolean matching is
		// case-sensitive. Null input ends in a NullPointerException from Double.parseDouble.
		try {
			return Long.parseLong(value);
		} catch(NumberFormatException lex) {
			try {
				return Double.parseDouble(value);
			} catch(NumberFormatException dex) {
				return Boolean.TRUE.toString().equals(value) ? Boolean.TRUE : (Boolean.FALSE.toString().equals(value) ? Boolean.FALSE : value);
			}
		}
	}
}
