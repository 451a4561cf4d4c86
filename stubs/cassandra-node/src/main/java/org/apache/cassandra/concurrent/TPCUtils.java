/* Stand-in for the node's fork-only TPCUtils: waits for the node's reactive results on the caller's thread. */
package org.apache.cassandra.concurrent;

import io.reactivex.Completable;

public final class TPCUtils
{
    private TPCUtils() {}

    public static void blockingAwait(Completable completable)
    {
        completable.blockingAwait();
    }

}
