package com.elverel.db.resourcegovernance;

import java.util.Optional;

/**
 * Who a transaction runs for: user, site and session, and the context that started it, if any.
 */
public interface ITransactionActorContext {
    Optional<Integer> getUserId();

    Optional<String> getUserLuid();

    Optional<Integer> getSiteId();

    Optional<String> getSiteLuid();

    Optional<String> getSessionId();

    Optional<ITransactionActorContext> getInitiatingContext();
}
