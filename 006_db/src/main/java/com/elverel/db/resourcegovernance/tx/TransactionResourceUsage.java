/*
 * Collects the stat samples taken for one transaction, in the order they are added, and reports
 * its CPU share as measured between the first and the latest sample.
 */
package com.elverel.db.resourcegovernance.tx;

import com.elverel.db.resourcegovernance.sample.PgsqlResourceStatSample;

import java.util.ArrayList;
import java.util.List;

public class TransactionResourceUsage {
    
    private final TransactionIdentifier m_transactionIdentifier;
    private final List<PgsqlResourceStatSample> m_statSampleHistory = new ArrayList<>();


    public TransactionResourceUsage(TransactionIdentifier transactionIdentifier) {
        m_transactionIdentifier = transactionIdentifier;
    }

	/**
	 * True from the second sample on, when the first and last samples differ and a CPU delta can
	 * exist.
	 */
	public boolean canGetUsage() {
        return m_statSampleHistory.size() > 1;
    }
    
    public boolean addSample(PgsqlResourceStatSample statSample) {
        // Rejects any sample whose pid or transaction start time differs by throwing
        // DifferentTransactionException.
        if (!m_transactionIdentifier.equals(statSample.getTransactionIdentifier())) {
            throw new DifferentTransactionException("Cannot add stat sample from different tx", m_transactionIdentifier,
                statSample.getTransactionIdentifier());
        }
        return m_statSampleHistory.add(statSample);
    }

    public TransactionIdentifier getTransactionIdentifier() {
        return m_transactionIdentifier;
    }

    /**
     * An empty history makes get throw IndexOutOfBoundsException. A single sample is compared with
     * itself and gives 0.
     */
    public float getCpuUsage() {
        // newest sample measured against the oldest one
        return m_statSampleHistory.get(m_statSampleHistory.size() - 1).getCPUUsage(m_statSampleHistory.get(0));
    }
}
