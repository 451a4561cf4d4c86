/*
 * Holds one point-in-time reading of a PostgreSQL backend process: the process's user and system
 * CPU ticks and the machine's total CPU ticks, keyed by the transaction and query it was running.
 * Two readings of the same transaction, taken at different times, give that transaction's share of
 * CPU in between.
 */
package com.elverel.db.resourcegovernance.sample;

import com.elverel.db.resourcegovernance.query.QueryIdentifier;
import com.elverel.db.resourcegovernance.tx.TransactionIdentifier;

import java.sql.Timestamp;

public class PgsqlResourceStatSample {

    private final TransactionIdentifier m_txId;
    private final QueryIdentifier m_queryId;

    private final String m_datname;
    private final String m_usename;
    private final String m_applicationName;

    private final long m_utime;
    private final long m_stime;
    private final long m_systemTicks;


    public PgsqlResourceStatSample(int pid, String datname, String usename,
                                   String applicationName, Timestamp xactStartTime, String query, Timestamp queryStartTime,
                                   long utime, long stime, long systemTicks) {
        // A backend's pid plus its transaction start time identify the transaction. The query
        // identifier builds on that, adding the query start time and the query text.
        m_txId = new TransactionIdentifier(pid, xactStartTime);
        m_queryId = new QueryIdentifier(m_txId, queryStartTime, query);
        m_datname = datname;
        m_usename = usename;
        m_applicationName = applicationName;
        m_utime = utime;
        m_stime = stime;
        m_systemTicks = systemTicks;
    }

    public long getUtime() {
        return m_utime;
    }

    public long getStime() {
        return m_stime;
    }

    public long getSystemTicks() {
        return m_systemTicks;
    }

    public String getApplicationName() {
        return m_applicationName;
    }

    public QueryIdentifier getQueryIdentifier() {
    	return m_queryId;
    }

    public TransactionIdentifier getTransactionIdentifier() {
        return m_txId;
    }

    /**
     *
     * @return true if other is for the same transaction, false otherwise
     */
    public boolean isSameTransaction(PgsqlResourceStatSample other) {
        return m_txId.equals(other.m_txId);
    }

    /**
     * Returns the fraction of all CPU ticks spent by this process since the older reading, not a
     * percentage. Example: process ticks of 150 now and 100 before, with system ticks of 1000 and
     * 600, give 50 / 400 = 0.125.
     */
    public float getCPUUsage(PgsqlResourceStatSample older) {
        long elapsedPidTicks = (m_utime + m_stime) - (older.m_utime + older.m_stime);
        long elapsedSystemTicks = m_systemTicks - older.m_systemTicks;
        // theoretically our 2 stat samples may have been taken too close together for any CPU time delta to be reported yet.
        // in this case, we just say CPU usage is 0.
        if (elapsedSystemTicks == 0) {
            return 0;
        }
        return elapsedPidTicks / (float) elapsedSystemTicks;
    }
}
