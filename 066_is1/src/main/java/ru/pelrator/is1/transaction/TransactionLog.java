/*
 * Keeps in memory the contexts of transactions in progress and a summary record of each finished
 * one. Both are keyed by transaction id in concurrent maps, so several coordinator calls can share
 * this application-scoped instance. A transaction is registered, updated as it moves through
 * states, and then completed. Completion moves it from the active map to the completed map and may
 * prune old records.
 */
package ru.pelrator.is1.transaction;

import jakarta.enterprise.context.ApplicationScoped;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Журнал транзакций для хранения истории операций
 */
@ApplicationScoped
public class TransactionLog {
    private static final Logger logger = Logger.getLogger(TransactionLog.class.getName());
    
    private final Map<String, TransactionContext> activeTransactions = new ConcurrentHashMap<>();
    private final Map<String, TransactionRecord> completedTransactions = new ConcurrentHashMap<>();

    public void registerTransaction(TransactionContext context) {
        // A repeated id replaces the earlier context. ConcurrentHashMap rejects a null id with a
        // NullPointerException.
        activeTransactions.put(context.getTransactionId(), context);
        logger.info("Transaction registered: " + context.getTransactionId());
    }

    public void updateTransactionState(String transactionId, TransactionContext.TransactionState state) {
        TransactionContext context = activeTransactions.get(transactionId);
        // Ids that were never registered, or are already completed, are ignored without logging.
        if (context != null) {
            context.setState(state);
            logger.info("Transaction " + transactionId + " state updated to: " + state);
        }
    }

    public void completeTransaction(TransactionContext context, boolean success, String errorMessage) {

        // The record takes the context's state at this moment. The coordinator calls this after
        // its final state update, so it stores COMMITTED or ABORTED.
        activeTransactions.remove(context.getTransactionId());

        TransactionRecord record = new TransactionRecord(
            context.getTransactionId(),
            context.getState(),
            success,
            errorMessage,
            context.getDuration()
        );
        completedTransactions.put(context.getTransactionId(), record);
        
        logger.info("Transaction completed: " + context.getTransactionId() + 
                   ", success: " + success);

        cleanOldRecords();
    }

    public TransactionContext getActiveTransaction(String transactionId) {
        return activeTransactions.get(transactionId);
    }

    public int getActiveTransactionCount() {
        return activeTransactions.size();
    }

    public Map<String, TransactionRecord> getCompletedTransactions() {
        // Returns a snapshot copy, so callers can iterate or change it without affecting the log.
        // The records themselves are shared but have only final fields.
        return new ConcurrentHashMap<>(completedTransactions);
    }

    private void cleanOldRecords() {
        // Pruning starts only above 1000 records and then drops those completed more than
        // 86,400,000 ms (24 hours) ago. With 1001 records all from the last day, nothing is
        // removed and the map keeps growing.
        if (completedTransactions.size() > 1000) {
            long cutoffTime = System.currentTimeMillis() - 86400000L;
            completedTransactions.entrySet().removeIf(
                entry -> entry.getValue().getCompletionTime() < cutoffTime
            );
        }
    }

    /**
     * Immutable summary of one finished transaction, kept for history after its context leaves the
     * active map.
     */
    public static class TransactionRecord {
        private final String transactionId;
        private final TransactionContext.TransactionState finalState;
        private final boolean success;
        private final String errorMessage;
        private final long duration;
        private final long completionTime;

        public TransactionRecord(String transactionId, 
                               TransactionContext.TransactionState finalState,
                               boolean success, 
                               String errorMessage, 
                               long duration) {
            this.transactionId = transactionId;
            this.finalState = finalState;
            this.success = success;
            this.errorMessage = errorMessage;
            this.duration = duration;
            // Stamped when the record is built, which is the moment completeTransaction runs.
            // Pruning compares against this value.
            this.completionTime = System.currentTimeMillis();
        }

        public String getTransactionId() {
            return transactionId;
        }
        
        public TransactionContext.TransactionState getFinalState() {
            return finalState;
        }
        
        public boolean isSuccess() {
            return success;
        }
        
        public String getErrorMessage() {
            return errorMessage;
        }
        
        public long getDuration() {
            return duration;
        }
        
        public long getCompletionTime() {
            return completionTime;
        }
    }
}
