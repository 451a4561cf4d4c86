/*
 * Takes part in the coordinator's two-phase protocol as the database participant. Prepare reads
 * the bands and user id from the shared context, stores each non-duplicate band through the import
 * service inside its own new transaction, and writes the imported and skipped counts back into the
 * context. Commit and rollback each open a further new transaction and, after the failure hook,
 * only log. Any writes joined to prepare's transaction are committed when prepare returns
 * normally.
 */
package ru.pelrator.is1.transaction;

import jakarta.annotation.Resource;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.transaction.TransactionSynchronizationRegistry;
import jakarta.transaction.Transactional;

import java.util.List;
import java.util.logging.Logger;

import ru.pelrator.is1.entity.MusicBand;
import ru.pelrator.is1.service.FailureSimulator;
import ru.pelrator.is1.service.MusicBandImportService;

/**
 * Resource Manager для работы с PostgreSQL базой данных
 */
@ApplicationScoped
public class DatabaseResourceManager implements ResourceManager {
    private static final Logger logger = Logger.getLogger(DatabaseResourceManager.class.getName());
    
    /**
     * Container-managed context of the musicBandPU unit. Flushing it in prepare pushes pending
     * inserts to the database while the method's transaction is still open.
     */
    @PersistenceContext(unitName = "musicBandPU")
    private EntityManager em;
    
    @Inject
    private MusicBandImportService musicBandImportService;
    
    @Inject
    private FailureSimulator failureSimulator;

    /**
     * Gives access to the rollback-only flag of the transaction that prepare is currently running
     * in.
     */
    @Resource
    private TransactionSynchronizationRegistry transactionRegistry;
    
    @Override
    public String getName() {
        return "DATABASE";
    }
    
    @Override
    @Transactional(Transactional.TxType.REQUIRES_NEW)
    public boolean prepare(TransactionContext context) throws Exception {
        logger.info("DB PREPARE phase for transaction: " + context.getTransactionId());

        // Called before the try, so an injected failure skips the "DB PREPARE failed" log line and
        // goes straight to the coordinator, which then aborts.
        failureSimulator.simulateDatabaseFailure("prepare");
        
        try {
            // Unchecked cast: a value of another type under this key throws ClassCastException,
            // which the catch below logs and rethrows.
            List<MusicBand> bands = (List<MusicBand>) context.get("bands");
            Long userId = (Long) context.get("userId");
            
            // Returning false rather than throwing lets the coordinator raise its own
            // prepare-failure exception. Nothing has been written at this point.
            if (bands == null || userId == null) {
                logger.severe("Missing required data in transaction context");
                return false;
            }
            
            // Пытаемся импортировать все группы в рамках одной транзакции
            int successCount = 0;
            int skippedCount = 0;
            
            for (MusicBand band : bands) {
                band.setCreatedBy(userId);
                
                // A duplicate is skipped. A band that fails to store marks the transaction for
                // rollback, so the check after the flush below fails prepare.
                try {
                    if (musicBandImportService.isDuplicate(band)) {
                        skippedCount++;
                        logger.info("Skipping duplicate band: " + band.getName());
                        continue;
                    }
                    
                    musicBandImportService.createBand(band);
                    successCount++;
                    logger.info("Imported band: " + band.getName());
                    
                } catch (Exception e) {
                    logger.warning("Failed to import band '" + band.getName() + "': " + e.getMessage());
                    // Failed bands share this counter with duplicates. With 5 bands, 1 duplicate
                    // and 1 failure, the context gets successCount 3 and skippedCount 2.
                    skippedCount++;
                }
            }
            
            // The counts go into the context before the flush, so they are present even if the
            // flush or the rollback check then throws.
            context.put("successCount", successCount);
            context.put("skippedCount", skippedCount);
            
            // Flushing here makes constraint errors surface inside prepare, where they can still
            // fail the vote, rather than at the commit after return.
            em.flush();
            // A transaction marked for rollback would otherwise end silently, losing every band
            if (transactionRegistry.getRollbackOnly()) {
                throw new IllegalStateException("A band could not be stored, so no band was imported");
            }
            
            logger.info("DB PREPARE completed: " + successCount + " bands imported, " + skippedCount + " skipped/failed");
            return true;
            
        } catch (Exception e) {
            logger.severe("DB PREPARE failed: " + e.getMessage());
            // Rethrown so the coordinator's catch starts rollback. An unchecked exception here
            // also makes the transactional interceptor roll back this method's transaction.
            throw e;
        }
    }
    
    @Override
    @Transactional(Transactional.TxType.REQUIRES_NEW)
    public void commit(TransactionContext context) throws Exception {
        logger.info("DB COMMIT phase for transaction: " + context.getTransactionId());

        failureSimulator.simulateDatabaseFailure("commit");
        
        logger.info("DB transaction committed successfully");
    }
    
    @Override
    @Transactional(Transactional.TxType.REQUIRES_NEW)
    public void rollback(TransactionContext context) throws Exception {
        logger.info("DB ROLLBACK phase for transaction: " + context.getTransactionId());

        failureSimulator.simulateDatabaseFailure("rollback");
        
        try {
            // The operation id is read only for logging. A missing key just skips the warning.
            Long operationId = (Long) context.get("operationId");
            
            if (operationId != null) {
                logger.warning("Rolling back database changes for operation: " + operationId);
            }
            
            logger.info("DB transaction rolled back");
            
        } catch (Exception e) {
            logger.severe("DB ROLLBACK failed: " + e.getMessage());
            throw e;
        }
    }
}
