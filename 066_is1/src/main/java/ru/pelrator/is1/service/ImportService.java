/*
 * Runs a band file import from start to end and serves import history and stored files.
 * importBands first saves a FAILED operation record and parses the text into MusicBand objects. It
 * then passes the bands and file details in a TransactionContext to the coordinator, together with
 * the S3 and database resource managers. After that, counts and the stored file key are read back
 * from the same context to mark the record successful. An exception turns into a failure record.
 * The download methods search the caller's own imports first and widen to all imports only for
 * admins.
 */
package ru.pelrator.is1.service;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.pelrator.is1.config.S3Config;
import ru.pelrator.is1.dto.ImportHistoryResponse;
import ru.pelrator.is1.entity.ImportOperation;
import ru.pelrator.is1.entity.MusicBand;
import ru.pelrator.is1.entity.User;
import ru.pelrator.is1.repository.ImportOperationRepository;
import ru.pelrator.is1.repository.UserRepository;
import ru.pelrator.is1.transaction.DatabaseResourceManager;
import ru.pelrator.is1.transaction.ResourceManager;
import ru.pelrator.is1.transaction.S3ResourceManager;
import ru.pelrator.is1.transaction.TransactionContext;
import ru.pelrator.is1.transaction.TransactionCoordinator;

@ApplicationScoped
public class ImportService {

    private static final Logger logger = Logger.getLogger(ImportService.class.getName());

    @Inject
    private ImportOperationRepository importOperationRepository;

    @Inject
    private UserRepository userRepository;

    @Inject
    private S3Service s3Service;

    @Inject
    private TransactionCoordinator transactionCoordinator;

    @Inject
    private DatabaseResourceManager databaseResourceManager;

    @Inject
    private S3ResourceManager s3ResourceManager;

    @Inject
    private ImportOperationService importOperationService;

    @Inject
    private S3Config s3Config;

    public ImportOperation importBands(String fileContent, String fileFormat, Long userId, String originalFilename) {
        // Created before parsing, so every attempt, including unparseable files, leaves a record
        // whose id can be put into the context.
        ImportOperation operation = importOperationService.createInitialOperation(userId, originalFilename, fileFormat);

        try {
            // 1. Parse and validate file
            List<MusicBand> bands = parseFile(fileContent, fileFormat);
            // An empty bands array is recorded as a failure and returns before any S3 or database
            // work starts.
            if (bands.isEmpty()) {
                return importOperationService.updateOperationFailure(operation, "No valid bands found in file");
            }

            // 2. Execute distributed transaction
            TransactionContext context = new TransactionContext();
            context.put("bands", bands);
            context.put("userId", userId);
            context.put("operationId", operation.getId());
            context.put("fileContent", fileContent);
            // Without an original name, a fallback such as "import_file.json" is built from the
            // format.
            context.put("originalFilename", originalFilename != null ? originalFilename : "import_file." + fileFormat);
            context.put("format", fileFormat);

            // The list puts S3 first and the database second, and the coordinator receives them in
            // this order.
            List<ResourceManager> resourceManagers = Arrays.asList(s3ResourceManager, databaseResourceManager);

            // A failure here throws, which skips the success update and goes to the catch below.
            transactionCoordinator.executeTransaction(context, resourceManagers);

            // 3. Update operation with success
            Integer successCount = (Integer) context.get("successCount");
            Integer skippedCount = (Integer) context.get("skippedCount");

            return importOperationService.updateOperationSuccess(
                    operation,
                    successCount != null ? successCount : 0,
                    skippedCount != null ? skippedCount : 0,
                    (String) context.get("fileKey")
            );

        } catch (Exception e) {
            // Parse errors, empty content and coordinator failures all end here, and the exception
            // message becomes the record's error text.
            logger.log(Level.SEVERE, "Import failed for user " + userId, e);
            return importOperationService.updateOperationFailure(operation, e.getMessage());
        }
    }

    private List<MusicBand> parseFile(String content, String format) throws IOException {
        // Blank or whitespace-only content is rejected before any mapper is chosen.
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("File content is empty");
        }

        ObjectMapper mapper;
        // Format matching ignores case, so "JSON" and "Yml" are accepted; any other value is
        // rejected.
        switch (format.toLowerCase()) {
            case "json":
                mapper = new ObjectMapper();
                mapper.findAndRegisterModules();
                // Unknown fields are ignored in every format, so extra properties in the file do
                // not make parsing fail.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Only JSON gets this setting, so a single object under "bands" is read as a list
                // of one.
                mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
                break;
            case "xml":
                mapper = new XmlMapper();
                mapper.findAndRegisterModules();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                break;
            case "yaml":
            case "yml":
                mapper = new YAMLMapper();
                mapper.findAndRegisterModules();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                break;
            default:
                throw new IllegalArgumentException("Unsupported format: " + format);
        }

        try {
            // Try to deserialize as MusicBandsWrapper
            MusicBandsWrapper wrapper = mapper.readValue(content, MusicBandsWrapper.class);
            // A document without "bands" leaves the list null. This IllegalArgumentException is
            // not an IOException, so it escapes the catch below without being wrapped.
            if (wrapper == null || wrapper.getBands() == null) {
                throw new IllegalArgumentException("Invalid file structure: missing 'bands' array");
            }
            return wrapper.getBands();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to parse file content", e);
            // Wraps the parser error with the format name, such as "Failed to parse XML file:
            // ...", and keeps the original as the cause.
            throw new IOException("Failed to parse " + format.toUpperCase() + " file: " + e.getMessage(), e);
        }
    }

    @Transactional
    public List<ImportHistoryResponse> getImportHistory(Long userId, boolean isAdmin) {
        List<ImportOperation> operations;
        // Admins see every operation; other users see only their own.
        if (isAdmin) {
            operations = importOperationRepository.findAll();
        } else {
            operations = importOperationRepository.findByUser(userId);
        }

        List<ImportHistoryResponse> responses = new ArrayList<>();
        for (ImportOperation op : operations) {
            // Looks up the user once per operation. An id with no user shows as "Unknown" instead
            // of failing the whole list.
            String username = userRepository.findById(op.getUserId())
                    .map(User::getUsername)
                    .orElse("Unknown");

            responses.add(new ImportHistoryResponse(
                    op.getId(),
                    username,
                    op.getStatus().name(),
                    op.getObjectsCount(),
                    op.getErrorMessage(),
                    op.getFileKey(),
                    op.getOriginalFilename(),
                    op.getFileFormat(),
                    op.getCreatedAt()
            ));
        }
        return responses;
    }

    /**
     * Get public download URL for import file (direct S3 link)
     */
    public String getDownloadUrl(Long operationId, Long userId, boolean isAdmin) throws Exception {
        // Searches the caller's own operations first, so ownership serves as the access check.
        ImportOperation operation = importOperationRepository.findByUser(userId).stream()
                .filter(op -> op.getId().equals(operationId))
                .findFirst()
                .orElse(null);

        if (operation == null && !isAdmin) {
            throw new IllegalArgumentException("Import operation not found or access denied");
        }

        // Only admins reach this fallback, which scans all operations for the id.
        if (operation == null) {
            operation = importOperationRepository.findAll().stream()
                    .filter(op -> op.getId().equals(operationId))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Import operation not found"));
        }

        // A record gets a file key only in the success update, so failed imports stop here.
        if (operation.getFileKey() == null) {
            throw new IllegalArgumentException("No file associated with this import operation");
        }

        // Built by plain joining: endpoint E, bucket B and key K give "E/B/K". Whether the object
        // exists in S3 is not checked here.
        return s3Config.getEndpoint() + "/" + s3Config.getBucket() + "/" + operation.getFileKey();
    }

    /**
     * Download import file content as text
     */
    public String downloadImportFile(Long operationId, Long userId, boolean isAdmin) throws Exception {
        // Uses the same ownership-then-admin lookup as getDownloadUrl.
        ImportOperation operation = importOperationRepository.findByUser(userId).stream()
                .filter(op -> op.getId().equals(operationId))
                .findFirst()
                .orElse(null);

        if (operation == null && !isAdmin) {
            throw new IllegalArgumentException("Import operation not found or access denied");
        }

        if (operation == null) {
            operation = importOperationRepository.findAll().stream()
                    .filter(op -> op.getId().equals(operationId))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Import operation not found"));
        }

        if (operation.getFileKey() == null) {
            throw new IllegalArgumentException("No file associated with this import operation");
        }

        // Unlike getDownloadUrl, this fetches the stored content through S3Service and returns it
        // as text.
        return s3Service.downloadFile(operation.getFileKey());
    }

    /**
     * Binding target for the file's root object; its only field maps to the "bands" array.
     */
    public static class MusicBandsWrapper {
        private List<MusicBand> bands;

        public List<MusicBand> getBands() { return bands; }
        public void setBands(List<MusicBand> bands) { this.bands = bands; }
    }
}
