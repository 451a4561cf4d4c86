package com.elverel.db.resourcegovernance.tx;

import com.elverel.db.resourcegovernance.ITransactionActorContext;

import java.util.Map;

/**
 * Interface for something that tracks {@link TransactionIdentifier}s and stores
 * them along with any actor context information found in the thread.
 *
 */
public interface ITransactionActorContextTracker {

    /**
     * Stores the actor context info in the thread as soon as it's available.
     * @return true if the actor context was found.
     */
    boolean storeTransactionActorContext(TransactionIdentifier txId);

    /**
     * Remove the actor context information for the given {@link TransactionIdentifier}
     */
    void clearTransactionActorContext(TransactionIdentifier txId);

    /**
     * Returns the contexts currently stored, keyed by transaction. Entries appear after
     * storeTransactionActorContext succeeds and go away on clearTransactionActorContext.
     */
    Map<TransactionIdentifier, ITransactionActorContext> getTrackedContexts();

}
