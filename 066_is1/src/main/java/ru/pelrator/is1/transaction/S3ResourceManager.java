/*
 * Acts as the file-storage participant in the two-phase protocol. Prepare uploads the file content
 * from the shared context and stores the returned key back into it. Commit only logs that key, and
 * rollback deletes the uploaded object by it. The key in the context is the only state passed
 * between the three phases.
 */
package ru.pelrator.is1.transaction;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import java.util.logging.Logger;

import ru.pelrator.is1.service.FailureSimulator;
import ru.pelrator.is1.service.S3Service;

/**
 * Resource Manager для работы с S3 хранилищем
 */
@ApplicationScoped
public class S3ResourceManager implements ResourceManager {
    private static final Logger logger = Logger.getLogger(S3ResourceManager.class.getName());
    
    @Inject
    private S3Service s3Service;
    
    @Inject
    private FailureSimulator failureSimulator;
    
    @Override
    public String getName() {
        return "S3";
    }
    
    @Override
    public boolean prepare(TransactionContext context) throws Exception {
        logger.info("S3 PREPARE phase for transaction: " + context.getTransactionId());
        // The injected failure comes before the try, so it is not logged here, and no file has
        // been uploaded yet.
        failureSimulator.simulateS3Failure("upload");
        
        try {
            String fileContent = (String) context.get("fileContent");
            String originalFilename = (String) context.get("originalFilename");
            String format = (String) context.get("format");
            
            // originalFilename is not required and may reach uploadFile as null. Missing content
            // or format fails prepare with false, which the coordinator turns into an exception.
            if (fileContent == null || format == null) {
                logger.severe("Missing required data for S3 upload");
                return false;
            }
            
            // Загружаем файл в S3
            String fileKey = s3Service.uploadFile(fileContent, originalFilename, format);
            
            // Сохраняем ключ файла в контексте
            context.put("fileKey", fileKey);
            
            logger.info("S3 PREPARE successful: file uploaded with key " + fileKey);
            return true;
            
        } catch (Exception e) {
            logger.severe("S3 PREPARE failed: " + e.getMessage());
            // Rethrown so the coordinator aborts. This manager has not yet been added to the
            // coordinator's prepared list, so its own rollback is not called.
            throw e;
        }
    }
    
    @Override
    public void commit(TransactionContext context) throws Exception {
        logger.info("S3 COMMIT phase for transaction: " + context.getTransactionId());
        failureSimulator.simulateS3Failure("commit");
        
        String fileKey = (String) context.get("fileKey");
        
        logger.info("S3 file committed: " + fileKey);
    }
    
    @Override
    public void rollback(TransactionContext context) throws Exception {
        logger.info("S3 ROLLBACK phase for transaction: " + context.getTransactionId());
        // This hook runs even when no key is stored, so a simulated delete failure can surface
        // with nothing uploaded. The coordinator logs that exception and carries on.
        failureSimulator.simulateS3Failure("delete");
        
        try {
            String fileKey = (String) context.get("fileKey");
            
            // A missing key leaves storage untouched.
            if (fileKey != null) {
                logger.warning("Rolling back S3 file: " + fileKey);
                s3Service.deleteFile(fileKey);
                logger.info("S3 file deleted: " + fileKey);
            }
            
        } catch (Exception e) {
            logger.severe("S3 ROLLBACK failed: " + e.getMessage());
            throw e;
        }
    }
}
