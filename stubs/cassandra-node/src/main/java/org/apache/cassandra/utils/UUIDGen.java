/* Stand-in for the node's UUIDGen, which has getTimeUUID beyond cassandra-all 4.1's: version 1 (time) UUIDs. */
package org.apache.cassandra.utils;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class UUIDGen
{
    private static final long START_EPOCH = -12219292800000L; // 1582-10-15, the UUID epoch
    /**
     * The clock sequence and node are random for each JVM, unlike Cassandra's UUIDGen, which
     * derives the node from the host's addresses.
     */
    private static final long CLOCK_SEQ_AND_NODE = new SecureRandom().nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L;
    private static final AtomicLong LAST = new AtomicLong();

    private UUIDGen() {}

    public static UUID getTimeUUID()
    {
        long now = (System.currentTimeMillis() - START_EPOCH) * 10000;
        long t = LAST.updateAndGet(last -> Math.max(last + 1, now));
        long msb = (t << 32) | ((t >>> 16) & 0xFFFF0000L) | 0x1000L | ((t >>> 48) & 0x0FFFL);
        return new UUID(msb, CLOCK_SEQ_AND_NODE);
    }

    public static java.nio.ByteBuffer toByteBuffer(UUID uuid)
    {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        buffer.flip();
        return buffer;
    }

    public static UUID getUUID(java.nio.ByteBuffer raw)
    {
        return new UUID(raw.getLong(raw.position()), raw.getLong(raw.position() + 8));
    }

}
