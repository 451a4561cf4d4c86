/* Stand-in for the node's CompletableFutures helper: combines futures, failing as soon as one fails. */
package com.datastax.bdp.db.utils.concurrent;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

public final class CompletableFutures
{
    private CompletableFutures() {}

    public static CompletableFuture<Void> allOf(Collection<? extends CompletableFuture<?>> futures)
    {
        CompletableFuture<Void> all = CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]));
        // allOf waits for every future; the first failure is passed on at once.
        for (CompletableFuture<?> f : futures)
            f.whenComplete((v, t) -> { if (t != null) all.completeExceptionally(t); });
        return all;
    }
}
