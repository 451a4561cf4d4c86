/* Stand-in for the node's SyncUtil, which has forceAlways beyond cassandra-all 4.1's. */
package org.apache.cassandra.utils;

import java.io.IOException;
import java.nio.channels.FileChannel;

public final class SyncUtil
{
    private SyncUtil() {}

    public static void forceAlways(FileChannel channel, boolean metaData) throws IOException
    {
        channel.force(metaData);
    }

}
