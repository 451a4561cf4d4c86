/* Stand-in for the node's fork-only size units. */
package org.apache.cassandra.utils.units;

public enum SizeUnit
{
    BYTES(1L), KILOBYTES(1L << 10), MEGABYTES(1L << 20), GIGABYTES(1L << 30);

    private final long bytes;

    SizeUnit(long bytes)
    {
        this.bytes = bytes;
    }

    public long toBytes(long value)
    {
        return Math.multiplyExact(value, bytes);
    }
}
