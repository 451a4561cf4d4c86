/*
 * Records the life of one file import as an ImportOperation row: a first save before any work,
 * then one update to success or failure. Each method is @Transactional, so it joins a caller's
 * transaction if one is active and otherwise commits on its own. This lets the record persist even
 * when later import work fails.
 */
package ru.pelrator.is1.service;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

import java.util.logging.Logger;

import ru.pelrator.is1.entity.ImportOperation;
import ru.pelrator.is1.entity.ImportStatus;
import ru.pelrator.is1.repository.ImportOperationRepository;

@ApplicationScoped
public class ImportOperationService {

    private static final Logger logger = Logger.getLogger(ImportOperationService.class.getName());

    @Inject
    private ImportOperationRepository importOperationRepository;

    @Transactional
    public ImportOperation createInitialOperation(Long userId, String originalFilename, String fileFormat) {
        ImportOperation operation = new ImportOperation();
        operation.setUserId(userId);
        operation.setOriginalFilename(originalFilename);
        operation.setFileFormat(fileFormat);
        // Saving as FAILED up front means a crash before either update leaves the attempt marked
        // as failed rather than missing.
        operation.setStatus(ImportStatus.FAILED); // Default to failed, will be updated on success
        return importOperationRepository.save(operation);
    }

    @Transactional
    public ImportOperation updateOperationSuccess(ImportOperation operation, Integer successCount, Integer skippedCount, String fileKey) {
        operation.setStatus(ImportStatus.SUCCESS);
        // A null count is stored as 0.
        operation.setObjectsCount(successCount != null ? successCount : 0);
        operation.setFileKey(fileKey);

        // The skip note is stored in the error message field even though the status is SUCCESS.
        // For 5 imported and 2 skipped it reads "Imported 5 bands, skipped 2 duplicates".
        if (skippedCount != null && skippedCount > 0) {
            operation.setErrorMessage("Imported " + successCount + " bands, skipped " + skippedCount + " duplicates");
        }

        logger.info("Import completed successfully: " + successCount + " bands imported, " +
                (skippedCount != null ? skippedCount : 0) + " skipped");
        return importOperationRepository.save(operation);
    }

    @Transactional
    public ImportOperation updateOperationFailure(ImportOperation operation, String errorMessage) {
        operation.setStatus(ImportStatus.FAILED);
        operation.setErrorMessage(errorMessage);
        return importOperationRepository.save(operation);
    }
}
