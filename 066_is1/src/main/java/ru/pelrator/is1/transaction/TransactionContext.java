package ru.pelrator.is1.transaction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * State of one two-phase-commit transaction: its id, phase, start time, and the values the
 * resource managers hand to each other.
 */
public class TransactionContext {

    public enum TransactionState {
        PREPARING,
        PREPARED,
        COMMITTING,
        COMMITTED,
        ABORTING,
        ABORTED
    }

    private final String transactionId = UUID.randomUUID().toString();
    private final long startTime = System.currentTimeMillis();
    private final Map<String, Object> data = new HashMap<>();
    private volatile TransactionState state = TransactionState.PREPARING;

    public String getTransactionId() {
        return transactionId;
    }

    public TransactionState getState() {
        return state;
    }

    public void setState(TransactionState state) {
        this.state = state;
    }

    /**
     * Milliseconds since the context was created.
     */
    public long getDuration() {
        return System.currentTimeMillis() - startTime;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }
}
