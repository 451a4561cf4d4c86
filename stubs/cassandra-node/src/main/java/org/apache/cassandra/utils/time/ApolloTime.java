/* Stand-in for the node's fork-only clock. */
package org.apache.cassandra.utils.time;

public final class ApolloTime
{
    private ApolloTime() {}

    public static long systemClockMillis()
    {
        return System.currentTimeMillis();
    }

    public static long systemClockMicros()
    {
        return System.currentTimeMillis() * 1000;
    }

    public static long approximateNanoTime()
    {
        return System.nanoTime();
    }
}
