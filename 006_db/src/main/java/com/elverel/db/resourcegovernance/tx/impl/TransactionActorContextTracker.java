/*
 * Picks one actor context per transaction from an ordered list of provider services and records it
 * in a map keyed by transaction identifier, so the tracked actors can be read back later. A caller
 * stores the context when a transaction starts and clears it when the transaction ends, because
 * nothing else removes entries. The storage map is static, so every tracker instance reads and
 * writes the same entries. Chains of initiating contexts are turned into text only for trace
 * logging.
 */
package com.elverel.db.resourcegovernance.tx.impl;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.db.resourcegovernance.ITransactionActorContext;
import com.elverel.db.resourcegovernance.ITransactionActorContextProviderService;
import com.elverel.db.resourcegovernance.tx.ITransactionActorContextTracker;
import com.elverel.db.resourcegovernance.tx.TransactionIdentifier;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves actor context from ITransactionActorContextProviderService and stores that actor context per transactionId
 */
public class TransactionActorContextTracker implements ITransactionActorContextTracker {
    private static final Logger s_logger = LoggerFactory.getLogger(TransactionActorContextTracker.class);
    /**
     * Order matters: when more than one provider has a context, the earlier provider wins.
     */
    private final List<ITransactionActorContextProviderService> m_contextProviderServices;
    private final ActorStorage m_actorStorage = new ActorStorage();

    public TransactionActorContextTracker(List<ITransactionActorContextProviderService> providers) {
        m_contextProviderServices = providers;
        s_logger.info("Registered providers: {}", providers.stream().map(s -> s.getClass().getName()).collect(Collectors.joining(", ")));
    }

    /**
     * Stores the actor context of the first provider that has one
     * @param txId the transactionId
     */
    @Override
    public boolean storeTransactionActorContext(TransactionIdentifier txId) {
        // With no providers there is nothing to ask, so nothing is stored and false is returned.
        if (m_contextProviderServices.isEmpty()) {
            return false;
        }

        // only one context is tracked per txId
        ITransactionActorContext actorContext = null;
        // Stops at the first provider whose Optional is present, and later providers are not
        // queried. For providers [P1 empty, P2 present, P3 present], the context from P2 is
        // stored.
        for (ITransactionActorContextProviderService provider : m_contextProviderServices) {
            Optional<ITransactionActorContext> contextOptional = provider.getTxActorContext();
            if (contextOptional.isPresent()) {
                actorContext = contextOptional.get();
                break;
            }
        }
        if (actorContext == null) {
            s_logger.trace("No actor context to track");
            return false;
        }
        s_logger.trace("txID {} : tracking actor context {}", txId, getContextChainAsString(actorContext));
        // A second store for the same txId replaces the earlier context instead of adding to it.
        m_actorStorage.put(txId, actorContext);
        return true;
    }

    /**
     * Remove the actor context from the tracker for the given key
     * @param txId the transactionId
     */
    @Override
    public void clearTransactionActorContext(TransactionIdentifier txId) {
        s_logger.trace("clearing actor context for txId {}", txId);
        m_actorStorage.remove(txId);
    }

    @Override
    public Map<TransactionIdentifier, ITransactionActorContext> getTrackedContexts() {
        // Wraps the shared map in a read-only view, so later stores and clears made through any
        // instance show through to the caller.
        return m_actorStorage.getCopyOfTrackedData();
    }


    @VisibleForTesting
    protected String getContextChainAsString(ITransactionActorContext actorContext) {
        // Output looks like "[A, initiated by B, initiated by C]".
        StringJoiner joiner = new StringJoiner(", initiated by ", "[", "]");
        joiner.add(actorContext.toString());
        ITransactionActorContext child = actorContext.getInitiatingContext().orElse(null);
        // Walks the initiating chain and stops at the first link whose identity fields all match
        // the previous link. A chain A, B, C where B matches A renders as "[A]", and C is never
        // reached.
        while (child != null && canPrintChild(actorContext, child)) {
            joiner.add(child.toString());
            actorContext = child;
            child = actorContext.getInitiatingContext().orElse(null);
        }
        return joiner.toString();
    }

    protected boolean canPrintChild(ITransactionActorContext parent, ITransactionActorContext child) {
        // True if any of the five identity fields differs. Each field is compared with equals
        // called on the parent's value.
        return !parent.getSiteId().equals(child.getSiteId()) ||
                !parent.getSiteLuid().equals(child.getSiteLuid()) ||
                !parent.getUserId().equals(child.getUserId()) ||
                !parent.getUserLuid().equals(child.getUserLuid()) ||
                !parent.getSessionId().equals(child.getSessionId());
    }



    /**
     * Storage for mapping a transaction identifier to the actor.
     * The map is static, so it is shared by all instances.
     */
    static class ActorStorage {
        /**
         * A ConcurrentHashMap lets trackers on different threads put and remove entries at the
         * same time.
         */
        private static final ConcurrentHashMap<TransactionIdentifier, ITransactionActorContext> S_ACTOR_DATA = new ConcurrentHashMap<>();
        void put(TransactionIdentifier txId, ITransactionActorContext actorContext) {
            S_ACTOR_DATA.put(txId, actorContext);
        }
        void remove(TransactionIdentifier txId) {
            S_ACTOR_DATA.remove(txId);
        }
        public Map<TransactionIdentifier, ITransactionActorContext> getCopyOfTrackedData() {
            return Collections.unmodifiableMap(S_ACTOR_DATA);
        }
    }

}
