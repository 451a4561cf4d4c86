package com.elverel.db.resourcegovernance;

import java.util.Optional;

/**
 * Supplies the actor context of the current thread's work, if it knows one.
 */
public interface ITransactionActorContextProviderService {
    Optional<ITransactionActorContext> getTxActorContext();
}
