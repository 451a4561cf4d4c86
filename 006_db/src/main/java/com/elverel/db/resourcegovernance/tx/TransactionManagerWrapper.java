/*
 * Wraps a Spring PlatformTransactionManager so that, while resource governance is on for the
 * configured application, each new transaction has its actor context recorded under its PostgreSQL
 * transaction identifier. That context is removed again once the transaction completes. Commit and
 * rollback pass straight through, and the Spring lifecycle and resource-factory calls are
 * forwarded to the wrapped manager. The tracker thus holds context only for transactions that are
 * still open.
 */
package com.elverel.db.resourcegovernance.tx;

import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.ResourceTransactionManager;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class TransactionManagerWrapper implements ResourceTransactionManager, InitializingBean {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(TransactionManagerWrapper.class);

    private final ITransactionActorContextTracker m_tracker;
    private final PlatformTransactionManager m_wrappedTxManager;
    private final ITransactionIdentifierSource m_txIdSource;
    private final IRepositoryConfigurationUtils m_repositoryConfigUtils;
    private final DataSourceOptions m_dataSourceOptions;

    public TransactionManagerWrapper(
        PlatformTransactionManager wrapped,
        ITransactionActorContextTracker tracker,
        ITransactionIdentifierSource txIdSource,
        IRepositoryConfigurationUtils repositoryConfigUtils,
        DataSourceOptions dataSourceOptions) {
        m_wrappedTxManager = wrapped;
        m_tracker = tracker;
        m_txIdSource = txIdSource;
        m_repositoryConfigUtils = repositoryConfigUtils;
        m_dataSourceOptions = dataSourceOptions;
    }

    @Override
    public TransactionStatus getTransaction(TransactionDefinition definition) throws TransactionException {
        // The wrapped manager starts or joins the transaction first, so the status given to the
        // identifier source refers to a transaction that has begun. Governance is checked on every
        // call, so turning it on or off affects the next transaction.
        TransactionStatus txStatus = m_wrappedTxManager.getTransaction(definition);
        if (!m_repositoryConfigUtils.isResourceGovernanceEnabled(m_dataSourceOptions.getApplicationName())) {
            S_LOGGER.trace("getTransaction: not currently tracking actor data");
            return txStatus;
        }

        // Only a newly begun transaction is recorded; calls that join an existing one leave the
        // context stored by that transaction untouched.
        if (txStatus.isNewTransaction()) {
            S_LOGGER.trace("getTransaction: this IS a new transaction; storing info");

            final TransactionIdentifier txId = m_txIdSource.getTransactionIdentifier(txStatus);
            // Without an identifier the transaction still runs; it is only left untracked.
            if (txId == null) {
                S_LOGGER.warn("Could not get TransactionIdentifier. Not tracking actor data.");
            } else {
                // don't register a TransactionSynchronization if no actor context found.
                if (m_tracker.storeTransactionActorContext(txId)) {
                    // register a callback to remove the actor context info once the transaction completes.
                    TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                        @Override
                        public void afterCompletion(int status) {
                            S_LOGGER.trace("afterCompletion status {}", status);
                            m_tracker.clearTransactionActorContext(txId);
                        }
                    });
                }
            }

        } else {
            S_LOGGER.trace("getTransaction: this is NOT a new transaction");
        }

        return txStatus;
    }

    @Override
    public void commit(TransactionStatus status) throws TransactionException {
        m_wrappedTxManager.commit(status);
    }

    @Override
    public void rollback(TransactionStatus status) throws TransactionException {
        m_wrappedTxManager.rollback(status);
    }

    /**
     * Exposed so subclasses can reach the wrapped manager for callbacks this class does not
     * forward.
     */
    public PlatformTransactionManager getWrappedTxManager() { return m_wrappedTxManager; }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring invokes afterPropertiesSet only on the wrapper bean, so without this forward the
        // wrapped manager's own initialization would be skipped.
        if (m_wrappedTxManager instanceof InitializingBean) {
            ((InitializingBean) m_wrappedTxManager).afterPropertiesSet();
        }
    }

    @Override
    public Object getResourceFactory() {
        // Throws UnsupportedOperationException, naming the wrapped class, when that class is not a
        // ResourceTransactionManager.
        if (m_wrappedTxManager instanceof ResourceTransactionManager) {
            return ((ResourceTransactionManager)m_wrappedTxManager).getResourceFactory();
        }
        throw new UnsupportedOperationException(String.format("The wrapped txManager (class %s) does not " +
            "implement ResourceTransactionManager", m_wrappedTxManager.getClass().getName()));
    }
}
