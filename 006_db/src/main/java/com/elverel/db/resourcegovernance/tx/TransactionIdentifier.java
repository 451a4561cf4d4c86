package com.elverel.db.resourcegovernance.tx;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * A TransactionIdentifier aims to uniquely identify the lifecycle of a PostgreSQL transaction
 * (what we care about here is an active transaction, I mean). Given that multiple
 * backends (even processes on hosts) can share the same process IDs, all we care about
 * is that it identifies our transaction.
 */
public class TransactionIdentifier {
    /**
     * Equality and hashing use both fields, and a null timestamp equals only another null
     * timestamp.
     */
    final int m_pid;
    final Timestamp m_timeStamp;

    public TransactionIdentifier(int pid, Timestamp timestamp) {
        m_pid = pid;
        m_timeStamp = timestamp;
    }

    public int getPid() {
        return m_pid;
    }

    public Timestamp getTransactionStartTimestamp() {
        return m_timeStamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        TransactionIdentifier that = (TransactionIdentifier) o;
        // The pid alone is not enough, because a pid can be reused by a later transaction with a
        // different start time.
        return m_pid == that.m_pid && Objects.equals(m_timeStamp, that.m_timeStamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_pid, m_timeStamp);
    }

    @Override
    public String toString() {
        return "TransactionIdentifier{" + "m_pid=" + m_pid + ", m_timeStamp=" + m_timeStamp + '}';
    }
}
