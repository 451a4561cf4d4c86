package com.datastax.bdp.db.backups.scheduling;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.BitSet;

import org.apache.cassandra.exceptions.InvalidRequestException;

/**
 * A cron schedule of five fields, minute hour day-of-month month day-of-week (0 = Sunday), in
 * UTC. Each field is '*', a number, a range a-b, any of these with a step /n, or a comma list.
 * toString() gives back the text it was parsed from, with single spaces.
 */
public final class CronTab
{
    private static final int[][] RANGES = { { 0, 59 }, { 0, 23 }, { 1, 31 }, { 1, 12 }, { 0, 6 } };

    private final String text;
    private final BitSet[] fields = new BitSet[5];

    private CronTab(String text)
    {
        this.text = text;
    }

    public static CronTab parse(String text)
    {
        String[] parts = text.trim().split("\\s+");
        if (parts.length != 5)
            throw new InvalidRequestException(String.format("Invalid cron expression '%s': 5 fields expected", text));
        CronTab cron = new CronTab(String.join(" ", parts));
        for (int i = 0; i < 5; i++)
            cron.fields[i] = parseField(text, parts[i], RANGES[i][0], RANGES[i][1]);
        return cron;
    }

    private static BitSet parseField(String text, String field, int min, int max)
    {
        BitSet bits = new BitSet();
        try
        {
            for (String item : field.split(","))
            {
                int step = 1;
                int slash = item.indexOf('/');
                if (slash >= 0)
                {
                    step = Integer.parseInt(item.substring(slash + 1));
                    item = item.substring(0, slash);
                }
                int from, to;
                if (item.equals("*"))
                {
                    from = min;
                    to = max;
                }
                else if (item.contains("-"))
                {
                    from = Integer.parseInt(item.substring(0, item.indexOf('-')));
                    to = Integer.parseInt(item.substring(item.indexOf('-') + 1));
                }
                else
                {
                    from = Integer.parseInt(item);
                    to = slash >= 0 ? max : from;
                }
                if (from < min || to > max || from > to || step < 1)
                    throw new NumberFormatException();
                for (int v = from; v <= to; v += step)
                    bits.set(v);
            }
        }
        catch (NumberFormatException e)
        {
            throw new InvalidRequestException(String.format("Invalid cron expression '%s': bad field '%s'", text, field));
        }
        return bits;
    }

    /** The first time strictly after the given one that the schedule fires, in milliseconds. */
    public long nextExecutionTime(long afterMillis)
    {
        ZonedDateTime t = Instant.ofEpochMilli(afterMillis).atZone(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
        // Five years of minutes bound the search; a schedule like Feb 30 never fires.
        for (int i = 0; i < 5 * 366 * 24 * 60; i++)
        {
            if (!fields[3].get(t.getMonthValue()))
                t = t.plusMonths(1).withDayOfMonth(1).withHour(0).withMinute(0);
            else if (!fields[2].get(t.getDayOfMonth()) || !fields[4].get(t.getDayOfWeek().getValue() % 7))
                t = t.plusDays(1).withHour(0).withMinute(0);
            else if (!fields[1].get(t.getHour()))
                t = t.plusHours(1).withMinute(0);
            else if (!fields[0].get(t.getMinute()))
                t = t.plusMinutes(1);
            else
                return t.toInstant().toEpochMilli();
        }
        return Long.MAX_VALUE;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
