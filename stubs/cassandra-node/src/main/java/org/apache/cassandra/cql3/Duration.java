/*
 * Stand-in for the node's cql3.Duration, which has zero() and isZero() beyond cassandra-all 4.1's.
 * Holds months, days and nanoseconds; from() reads the CQL forms such as "30d", "1h30m" or "2w".
 */
package org.apache.cassandra.cql3;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Duration
{
    private static final Pattern UNIT = Pattern.compile("(\\d+)(y|mo|w|d|h|s|ms|us|µs|ns|m)", Pattern.CASE_INSENSITIVE);
    private static final long NANOS_PER_SECOND = 1_000_000_000L;

    private final int months;
    private final int days;
    private final long nanoseconds;

    private Duration(int months, int days, long nanoseconds)
    {
        this.months = months;
        this.days = days;
        this.nanoseconds = nanoseconds;
    }

    public static Duration zero()
    {
        return new Duration(0, 0, 0);
    }

    /**
     * Only the unit form is read in this stub. Cassandra's Duration.from also reads ISO 8601 forms
     * such as P1Y2D or PT1H, which throw IllegalArgumentException here.
     */
    public static Duration from(String input)
    {
        String text = input.trim().toLowerCase();
        boolean negative = text.startsWith("-");
        if (negative)
            text = text.substring(1);
        Matcher m = UNIT.matcher(text);
        int months = 0, days = 0;
        long nanos = 0;
        int end = 0;
        while (m.find())
        {
            if (m.start() != end)
                throw new IllegalArgumentException("Unable to convert '" + input + "' to a duration");
            end = m.end();
            long n = Long.parseLong(m.group(1));
            switch (m.group(2))
            {
                case "y": months += 12 * n; break;
                case "mo": months += n; break;
                case "w": days += 7 * n; break;
                case "d": days += n; break;
                case "h": nanos += n * 3600 * NANOS_PER_SECOND; break;
                case "m": nanos += n * 60 * NANOS_PER_SECOND; break;
                case "s": nanos += n * NANOS_PER_SECOND; break;
                case "ms": nanos += n * 1_000_000L; break;
                case "us": case "µs": nanos += n * 1_000L; break;
                default: nanos += n;
            }
        }
        if (end == 0 || end != text.length())
            throw new IllegalArgumentException("Unable to convert '" + input + "' to a duration");
        return negative ? new Duration(-months, -days, -nanos) : new Duration(months, days, nanos);
    }

    public boolean isZero()
    {
        return months == 0 && days == 0 && nanoseconds == 0;
    }

    public boolean isNegative()
    {
        return months < 0 || days < 0 || nanoseconds < 0;
    }

    public long substractFrom(long timeInMillis)
    {
        java.time.ZonedDateTime t = java.time.Instant.ofEpochMilli(timeInMillis).atZone(java.time.ZoneOffset.UTC);
        return t.minusMonths(months).minusDays(days).minusNanos(nanoseconds).toInstant().toEpochMilli();
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Duration))
            return false;
        Duration d = (Duration) o;
        return months == d.months && days == d.days && nanoseconds == d.nanoseconds;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(months, days, nanoseconds);
    }

    @Override
    public String toString()
    {
        // This stub prints the raw months, days and nanoseconds, so 1h30m prints as
        // 5400000000000ns. Cassandra's Duration breaks the value into units and prints it as
        // 1h30m.
        StringBuilder sb = new StringBuilder();
        if (months != 0) sb.append(months).append("mo");
        if (days != 0) sb.append(days).append('d');
        if (nanoseconds != 0 || sb.length() == 0) sb.append(nanoseconds).append("ns");
        return sb.toString();
    }
}
