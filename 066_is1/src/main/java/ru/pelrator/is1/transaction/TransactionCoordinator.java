/*
 * Runs a two-phase commit over an ordered list of participants that all share one context. Each is
 * prepared in list order, then every prepared one is committed in the same order. Any exception
 * from either phase rolls back the prepared participants in reverse order. Each state change is
 * mirrored into the injected transaction log, which also records the final outcome. After
 * rollback, the failure is rethrown to the caller, wrapped.
 */
package ru.pelrator.is1.transaction;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.pelrator.is1.service.FailureSimulator;

/**
 * Координатор распределённых транзакций, реализующий протокол Two-Phase Commit (2PC)
 */
@ApplicationScoped
public class TransactionCoordinator {
    private static final Logger logger = Logger.getLogger(TransactionCoordinator.class.getName());
    
    @Inject
    private FailureSimulator failureSimulator;
    
    @Inject
    private TransactionLog transactionLog;

    public void executeTransaction(TransactionContext context, List<ResourceManager> resourceManagers) throws Exception {
        // Holds only participants whose prepare returned true, in order. It is the exact set
        // committed and, on failure, rolled back.
        List<ResourceManager> preparedManagers = new ArrayList<>();

        // Registration happens outside the try, so an exception here reaches the caller without
        // any rollback or completion record.
        transactionLog.registerTransaction(context);
        
        try {
            // ========== PHASE 1: PREPARE ==========
            context.setState(TransactionContext.TransactionState.PREPARING);
            transactionLog.updateTransactionState(context.getTransactionId(), context.getState());
            logger.info("=== Starting 2PC Transaction: " + context.getTransactionId() + " ===");
            
            for (int i = 0; i < resourceManagers.size(); i++) {
                ResourceManager rm = resourceManagers.get(i);
                logger.info("PREPARE phase: " + rm.getName());

                // The business-logic hook fires only between participants, never before the first.
                // With [DB, S3] it runs once, after DB is prepared, so a failure there rolls back
                // DB alone.
                if (i > 0) {
                    failureSimulator.simulateBusinessLogicFailure("between_prepare");
                }
                
                boolean prepared = rm.prepare(context);
                
                if (!prepared) {
                    logger.warning("PREPARE failed for " + rm.getName());
                    // A false vote becomes an exception so that both failure paths share the
                    // rollback in the catch.
                    throw new Exception("Prepare phase failed for " + rm.getName());
                }
                
                preparedManagers.add(rm);
                logger.info("PREPARE successful for " + rm.getName());
            }
            
            context.setState(TransactionContext.TransactionState.PREPARED);
            transactionLog.updateTransactionState(context.getTransactionId(), context.getState());
            logger.info("All resources prepared successfully");

            // Fires once all participants are prepared and before any commit, so a failure here
            // rolls back every one of them.
            failureSimulator.simulateBusinessLogicFailure("between_commit");
            
            // ========== PHASE 2: COMMIT ==========
            context.setState(TransactionContext.TransactionState.COMMITTING);
            transactionLog.updateTransactionState(context.getTransactionId(), context.getState());
            
            for (int i = 0; i < preparedManagers.size(); i++) {
                ResourceManager rm = preparedManagers.get(i);
                logger.info("COMMIT phase: " + rm.getName());

                // Between commits, the earlier participants have already committed when this hook
                // fires.
                if (i > 0) {
                    failureSimulator.simulateBusinessLogicFailure("between_commit");
                }
                
                rm.commit(context);
                logger.info("COMMIT successful for " + rm.getName());
            }
            
            context.setState(TransactionContext.TransactionState.COMMITTED);
            transactionLog.updateTransactionState(context.getTransactionId(), context.getState());
            logger.info("=== Transaction COMMITTED successfully: " + context.getTransactionId() + 
                       " (" + context.getDuration() + "ms) ===");
            
            transactionLog.completeTransaction(context, true, null);
            
        } catch (Exception e) {
            logger.log(Level.SEVERE, "=== Transaction FAILED, initiating ROLLBACK: " + 
                      context.getTransactionId() + " ===", e);

            context.setState(TransactionContext.TransactionState.ABORTING);
            transactionLog.updateTransactionState(context.getTransactionId(), context.getState());

            // Reverse order undoes the last prepared participant first. A failure during commit
            // also lands here, so every prepared participant is rolled back, including any whose
            // commit already ran.
            for (int i = preparedManagers.size() - 1; i >= 0; i--) {
                ResourceManager rm = preparedManagers.get(i);
                try {
                    logger.info("ROLLBACK phase: " + rm.getName());
                    rm.rollback(context);
                    logger.info("ROLLBACK successful for " + rm.getName());
                } catch (Exception rollbackException) {
                    logger.log(Level.SEVERE, "ROLLBACK failed for " + rm.getName(), rollbackException);
                }
            }
            
            context.setState(TransactionContext.TransactionState.ABORTED);
            transactionLog.updateTransactionState(context.getTransactionId(), context.getState());
            logger.info("=== Transaction ABORTED: " + context.getTransactionId() + 
                       " (" + context.getDuration() + "ms) ===");
            
            transactionLog.completeTransaction(context, false, e.getMessage());

            // The original exception is kept as the cause, and its message is repeated in the
            // wrapper.
            throw new Exception("Transaction failed and rolled back: " + e.getMessage(), e);
        }
    }
}
