package com.vallalor.loom.floweditor.services.fileUpload;

import com.google.common.base.Stopwatch;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.JedisWithLogging;
import com.vallalor.loom.common.OsUtils;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.services.drafts.DraftMetadata;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.rest.exceptions.FileChunkPathNotFoundException;
import com.vallalor.loom.rest.exceptions.InvalidFileChunkException;
import com.vallalor.loom.rest.exceptions.InvalidFileExtensionException;
import com.vallalor.loom.rest.exceptions.InvalidFileSizeException;
import com.vallalor.loom.rest.exceptions.InvalidFileUploadException;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Service class to handle file uploads. Contains logic to validate the file, keep it
 * in a temporary location and then move it to the flow's filesystem.
 */
@Conditional(FlowEditorMode.class) // Conditional annotation to only bind when Flow Editor is enabled
@Component
public class FileUploadService implements IFileUploadService {
    private static final Logger log = LoggerFactory.getLogger(FileUploadService.class);
    private static final long INITIAL_REDIS_POLLING_INTERVAL_MS = 100;
    private static final long MAX_REDIS_POLLING_INTERVAL_MS = 500;
    /**
     * Retries when the callable returns null. Delays start at 100 ms and are capped at 500 ms.
     * With at most 3 retries there are 4 attempts, so a lookup that keeps returning null waits
     * roughly 100 + 200 + 400 ms before giving up.
     */
    private static final RetryPolicy REDIS_POLLING_POLICY = new RetryPolicy()
            .retryIf(Objects::isNull)
            .withBackoff(INITIAL_REDIS_POLLING_INTERVAL_MS, MAX_REDIS_POLLING_INTERVAL_MS, TimeUnit.MILLISECONDS)
            .withMaxRetries(3);
    private static final StructuredLogger structuredLogger = StructuredLogger.getLogger(FileUploadService.class);
    private static final String UPLOADS_DIR = "fileuploads";
    /**
     * Chunk file names use a four-digit counter, and this cap keeps chunk numbers within
     * 0000..9999.
     */
    private static final long MAX_CHUNKS = 10000;

    /**
     * Extensions are compared without the dot and after lowercasing, so "DATA.CSV" matches "csv".
     */
    private static final Set<String> TEXT_FILE_TYPES = new HashSet<>(Arrays.asList(
            "txt", "tsv", "tab", "csv"
    ));

    private static final Set<String> EXCEL_FILE_TYPES = new HashSet<>(Arrays.asList(
            "xls", "xlsx", "xlsm"
    ));

    private static final Set<String> SPATIAL_FILE_TYPES = new HashSet<>(Arrays.asList(
            "geojson", "topojson", "gdb.zip", "kml", "zip", "json"
    ));

    private static final Set<String> SCRIPT_FILE_TYPES = new HashSet<>(Arrays.asList(
            "py", "r"
    ));

    private static final Set<String> OTHER_FILE_TYPES = new HashSet<>(Arrays.asList(
            "sas7bdat", "sav", "rda", "rdata", "pdf", "hyper"
    ));

    private final PrepAppContext appContext;
    private final DraftsService draftsService;
    private final JedisPoolWithLogging jedisPool;
    private final int redisDatabase;
    private final int redisEvictionTimeoutInSec;
    private final long maxUploadSizeInKb;

    /**
     * Defaults: Redis database 1, entries expire after 86400 s (one day), and the size limit is
     * 1048576 KB (1 GiB). A timeout of 0 sets no expiry, and a non-positive limit disables the
     * size check.
     */
    @Autowired
    FileUploadService(final PrepAppContext appContext,
                      final DraftsService draftsService,
                      final JedisPoolWithLogging jedisPool,
                      @Value("${redis.database.flow_editor:1}") final int redisDatabase,
                      @Value("${redis.database.redis_eviction_timeout_in_sec:86400}") final int redisEvictionTimeoutInSec,
                      @Value("${floweditor.max_datafile_upload_size_in_kb:1048576}") final long maxUploadSizeInKb) {
        this.appContext = appContext;
        this.draftsService = draftsService;
        this.jedisPool = jedisPool;
        this.redisDatabase = redisDatabase;
        this.redisEvictionTimeoutInSec = redisEvictionTimeoutInSec;
        this.maxUploadSizeInKb = maxUploadSizeInKb;
        log.info("Using {}s as redis expiration timeout. If value is 0, no timeout will be set.", redisEvictionTimeoutInSec);
    }

    /**
     * Processes incoming file upload as an InputStream, storing the file or
     * chunk in a temporary location and, once the last chunk arrives,
     * concatenating the chunks and adding the file to the draft.
     *
     * <p>The temporary directory holding the chunks of a file is looked up
     * via Redis, keyed by the session id and the file id.
     *
     * <p>Total upload file size is restricted by property
     * floweditor.max_datafile_upload_size_in_kb, which denotes the max
     * allowed file size in KB.
     *
     * @param draftLuid The flow luid.
     * @param requestDetail The current file and its associated upload request detail.
     * @param dataStream InputStream for the chunk that's being processed.
     * @return File upload result, which has the response detail plus the updated
     *         DraftMetadata, in case the upload is completed (not just a chunk);
     *         the latter is null otherwise.
     */
    @Override
    public FileUploadResult uploadFile(final String draftLuid,
                                       FileUploadRequestDetail requestDetail,
                                       final InputStream dataStream) throws IOException {
        Stopwatch stopwatch = Stopwatch.createStarted();
        String sessionId = appContext.getFlowEditSession().getSessionId();
        DraftMetadata draftMetadata = null;
        // Copied before the try so the finally block always logs the same object that received the
        // assigned id.
        requestDetail = new FileUploadRequestDetail(requestDetail);
        FileUploadResponseDetail responseDetail = new FileUploadResponseDetail();
        try {
            structuredLogger.debug(
                    EventType.fromString("file-upload-begin"),
                    StructuredLogAttributeMap.of("request", requestDetail));

            // Must run before assignFileIdOnFirstChunk. Validation requires chunk 0 to arrive
            // without an id and later chunks to arrive with one, and that check would fail once an
            // id was filled in.
            validateFileUploadRequest(requestDetail);

            assignFileIdOnFirstChunk(requestDetail);
            // Set early so the client gets the id it must send with later chunks. A Failed
            // response after this point still carries it.
            responseDetail.setFileId(requestDetail.getFileId());

            File uploadedFileOrChunk = getUploadPath(requestDetail, sessionId).toFile();
            // The data is written before the size check, so the limit applies to bytes on disk,
            // not only to the declared size.
            FileUtils.copyToFile(dataStream, uploadedFileOrChunk);

            // Runs for every chunk and sums everything in the shared directory, so the limit
            // applies to the running total of the file.
            validateActualFileSize(sessionId, requestDetail);
            if (isLastChunk(requestDetail)) {
                File finalUploadedFile = uploadedFileOrChunk;
                // A single-chunk upload was already written under its final name, so there is
                // nothing to join.
                if (isChunkedUpload(requestDetail)) {
                    finalUploadedFile = concatenateChunks(requestDetail, sessionId);
                }

                // The possibly truncated name decides both the stored path and the name reported
                // back to the client.
                String truncatedName = getTruncatedFileName(draftLuid, requestDetail);
                String relativePath = requestDetail.getFileUsage().getRelativePathForDraft(truncatedName);

                draftMetadata = draftsService.addEmbeddedFile(draftLuid, finalUploadedFile.getCanonicalPath(), relativePath);
                // Deleted before removeSharedPath, which removes the directory only when it is
                // empty.
                FileUtils.deleteQuietly(finalUploadedFile);
                removeSharedPath(sessionId, requestDetail.getFileId());
                responseDetail.setStatus(FileUploadStatus.Completed)
                        .setFileName(truncatedName);
            } else {
                responseDetail.setStatus(FileUploadStatus.ChunkCompleted);
            }
        } catch (InvalidFileUploadException ex) {
            structuredLogger.error(
                    EventType.fromString("invalid-file-upload"),
                    StructuredLogAttributeMap.of("request", requestDetail, "err", ex));
            responseDetail.setStatus(FileUploadStatus.Failed);
            responseDetail.setErrorMessage(ex.getMessage());
        } finally {
            structuredLogger.debug(
                    EventType.fromString("file-upload-end"),
                    StructuredLogAttributeMap.of("request", requestDetail, "response", responseDetail,
                                                 "elapsed", stopwatch.elapsed(TimeUnit.MILLISECONDS) / 1000.0));
        }
        return new FileUploadResult(responseDetail, draftMetadata);
    }

    /**
     * Method to figure out the file name to use for the flow's filesystem.
     * On Windows the entire path must stay within the MAX_PATH limit of 260
     * characters, so the file name is truncated if needed. On other systems
     * the current file name is used as is.
     *
     * @param draftLuid The flow luid.
     * @param requestDetail The current file and its associated upload request detail.
     * @return The file name to use for the current file.
     */
    private String getTruncatedFileName(final String draftLuid,
                                        final FileUploadRequestDetail requestDetail) throws InvalidFileUploadException {
        String fileName = requestDetail.getName();
        if (!OsUtils.isWindows) {
            // Nothing to do, no special handling needed here for non-Windows OS
            return fileName;
        }

        // Measured with the untruncated name to find how much room the folder path leaves for the
        // base name.
        String relativePath = requestDetail.getFileUsage().getRelativePathForDraft(requestDetail.getName());
        Path basePath = draftsService.getEmbeddedFilesLocation(draftLuid);
        Path finalPath = Paths.get(basePath.toString(), relativePath).toAbsolutePath();
        // Determine how big we allow the filename (without folder) to be, using the path under which the file will live
        // This accounts for MAX_PATH path size restriction on Windows
        int maxFileBaseNameLen = LoomFileUtils.getMaxBaseFileNameLengthOnWindows(finalPath);
        // Rather than produce a name shorter than the minimum, the upload is rejected.
        if (maxFileBaseNameLen < LoomFileUtils.WINDOWS_MIN_BASENAME_LENGTH) {
            // MAX_PATH path size restriction on Windows has failed.
            ServerStatusInfo serverStatusInfo =
                    new ServerStatusInfo(new TableauErrorCode(1242605840),
                            TableauErrorSource.Configuration, TableauStatusCode.FAILED_PRECONDITION);
            structuredLogger.error(
                    EventType.fromString("file-upload-service"),
                    StructuredLogAttributeMap.of("msg", "File path to virtual folder location exceeds MAX_PATH, must have space for at least an 8 character base file name, not including extension, in the 260 char total limit allowed for the path on Windows.  Folder path = " + finalPath.getParent().toString(),
                            "server-status-info", serverStatusInfo.toString()));
            throw new InvalidFileUploadException(serverStatusInfo);
        }

        fileName = LoomFileUtils.getTruncatedFilename(maxFileBaseNameLen, fileName);
        return fileName;
    }

    /**
     * Removes any temporary upload files on disk for the given session.
     *
     * @param sessionId Logged-in user's unique session ID.
     */
    @Override
    public void cleanupTempFiles(final String sessionId) {
        // A null session is ignored. Failures are only logged. This removes files but leaves any
        // Redis entries, which expire only if a timeout is set.
        try {
            if (sessionId != null) {
                TempFileProvider.getInstance().removeSubDir(getUploadTempDir(sessionId));
            }
        } catch (IOException ex) {
            structuredLogger.error(
                    EventType.fromString("file-upload-error"),
                    StructuredLogAttributeMap.of("msg", "cleanupTempFiles failure", "err", ex));
        }
    }

    /**
     * No checks on fileName. Callers pass names that validation has already restricted to a bare
     * file name.
     */
    public Path getFinalUploadPath(final String root, final String fileName) {
        return Paths.get(root, fileName);
    }

    /***
     * Given the file's request detail and global session id,
     * this concatenates all chunks for this file and outputs
     * the single file on disk.
     *
     * @param requestDetail Info on file's chunks.
     * @param sessionId Current logged-in user session id.
     * @return The output file.
     */
    private File concatenateChunks(final FileUploadRequestDetail requestDetail,
                                   final String sessionId) throws IOException, FileChunkPathNotFoundException {
        // The directory must still be registered in Redis. Otherwise
        // FileChunkPathNotFoundException is thrown.
        String rootPath = getExistingSharedPath(sessionId, requestDetail.getFileId());
        // The joined file sits next to the chunks. Chunk names are the base name plus a four-digit
        // suffix, which no supported extension matches, so they never overwrite it.
        File outputFile = getFinalUploadPath(rootPath, requestDetail.getName()).toFile();
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            // Chunks are appended strictly in number order. A missing chunk file throws, leaving a
            // partial output and deleting the chunks already copied.
            for (long n = 0; n < requestDetail.getTotalChunks(); n++) {
                File chunkFile = getChunkUploadPath(rootPath, n, requestDetail.getName()).toFile();
                try (FileInputStream inputStream = new FileInputStream(chunkFile)) {
                    IOUtils.copyLarge(inputStream, outputStream);
                }
                // Each chunk is removed as soon as it is copied, which leaves the directory
                // holding only the output file.
                FileUtils.deleteQuietly(chunkFile);
            }
        }
        return outputFile;
    }

    private boolean isChunkedUpload(final FileUploadRequestDetail requestDetail) {
        return requestDetail.getTotalChunks() > 1;
    }

    private boolean isFirstChunk(final FileUploadRequestDetail requestDetail) {
        return requestDetail.getChunkNumber() == 0;
    }

    private boolean isLastChunk(final FileUploadRequestDetail requestDetail) {
        // With totalChunks 1, chunk 0 is both the first and the last chunk.
        return (requestDetail.getChunkNumber() + 1) == requestDetail.getTotalChunks();
    }

    /**
     * Returns appropriate upload location (full disk path name) for input
     * file or chunk.  For non-chunked uploads, this is the final location
     * under which the file is to be persisted.  In case of chunks, the input
     * chunk is put temporarily and will be later concatenated.
     *
     * <p>If this is the very first chunk, then register a new unique temporary
     * directory to hold the incoming chunks for requestDetail's file id.
     *
     * @param requestDetail The file and its associated upload request detail.
     * @param sessionId Current logged-in user session id.
     * @return Appropriate upload location (full disk path name) for input file or chunk.
     */
    private Path getUploadPath(final FileUploadRequestDetail requestDetail,
                               final String sessionId) throws FileChunkPathNotFoundException {
        // Only chunk 0 creates and registers the directory. Later chunks depend on the Redis entry
        // written then.
        String rootPath = isFirstChunk(requestDetail)
                ? createSharedPath(sessionId, requestDetail.getFileId())
                : getExistingSharedPath(sessionId, requestDetail.getFileId());
        return isChunkedUpload(requestDetail)
                ? getChunkUploadPath(rootPath, requestDetail.getChunkNumber(), requestDetail.getName())
                : getFinalUploadPath(rootPath, requestDetail.getName());
    }

    private Path getChunkUploadPath(final String root, final long chunkNumber, final String fileName) {
        // E.g. chunk 7 of "sales.csv" is stored as "sales.0007".
        String fileNameWithChunkNumber = String.format("%s.%04d", FilenameUtils.getBaseName(fileName), chunkNumber);
        return Paths.get(root, fileNameWithChunkNumber);
    }

    /**
     * Relative path. createSharedPath resolves it under the temp directory, and cleanupTempFiles
     * passes the same relative form to removeSubDir.
     */
    private String getUploadTempDir(final String sessionId) {
        return Paths.get(UPLOADS_DIR, sessionId).toString();
    }

    private void validateFileUploadRequest(final FileUploadRequestDetail requestDetail) throws InvalidFileUploadException {
        // Checked first because the checks below dereference the name.
        if (requestDetail.getName() == null) {
            // Invalid File name, since null
            throw new InvalidFileUploadException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-377996419),
                            TableauErrorSource.Client,
                            TableauStatusCode.INVALID_ARGUMENT));
        }

        // upload requests should have a file name, and not a file path
        String cleansedFileName = Paths.get(requestDetail.getName()).getFileName().toString();
        // E.g. "dir/data.csv" yields "data.csv" and is rejected, so the name cannot place files
        // outside the upload directory.
        if (!requestDetail.getName().equals(cleansedFileName)) {
            // Invalid File name, since it is a file path too.
            throw new InvalidFileUploadException(
                    new ServerStatusInfo(
                            new TableauErrorCode(1064308194),
                            TableauErrorSource.Client,
                            TableauStatusCode.INVALID_ARGUMENT));
        }

        // check if the filetype is supported
        String fileType = FilenameUtils.getExtension(requestDetail.getName()).toLowerCase();
        boolean fileTypeIsSupported = TEXT_FILE_TYPES.contains(fileType) ||
                EXCEL_FILE_TYPES.contains(fileType) ||
                SPATIAL_FILE_TYPES.contains(fileType) ||
                SCRIPT_FILE_TYPES.contains(fileType) ||
                OTHER_FILE_TYPES.contains(fileType);
        if (!fileTypeIsSupported) {
            // Invalid File extension
            throw new InvalidFileExtensionException(
                    new ServerStatusInfo(
                            new TableauErrorCode(386992433),
                            TableauErrorSource.Client,
                            TableauStatusCode.INVALID_ARGUMENT));
        }

        // check if the file size exceeds max allowed file size
        if(isGreaterThanMaxUploadSize(requestDetail.getSize())) {
            // Invalid File size
            throw new InvalidFileSizeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-461635500),
                            TableauErrorSource.Configuration,
                            TableauStatusCode.FAILED_PRECONDITION),
                    maxUploadSizeInKb);
        }

        // check the bounds on the chunking information
        if (requestDetail.getTotalChunks() <= 0 ||
                requestDetail.getTotalChunks() > MAX_CHUNKS ||
                requestDetail.getChunkNumber() < 0 ||
                requestDetail.getChunkNumber() >= requestDetail.getTotalChunks() ||
                (requestDetail.getChunkNumber() > 0 && requestDetail.getFileId() == null) ||
                (requestDetail.getChunkNumber() == 0 && requestDetail.getFileId() != null)) {
            throw new InvalidFileChunkException(
                    new ServerStatusInfo(
                            new TableauErrorCode(1612072113),
                            TableauErrorSource.Client,
                            TableauStatusCode.INVALID_ARGUMENT));
        }

        // check the file usage info
        if ((requestDetail.getFileUsage() == null) || !requestDetail.getFileUsage().validate()) {
            throw new InvalidFileUploadException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-9907594),
                            TableauErrorSource.Client,
                            TableauStatusCode.INVALID_ARGUMENT));
        }
    }

    /**
     * Given a global session ID and the specific file's UUID, creates a shared
     * directory to be used for accommodating chunk files that collectively
     * represent that file.
     *
     * <p>This relies on global Redis for storing this path with
     * Key = combination(global session id, local file UUID),
     * Value = full path to this directory.
     * <p>This will later help locate this directory to merge all the chunks
     * stored there (and clean up later).
     *
     * @param sessionId The global session id.
     * @param fileId The local file UUID.
     * @return The full disk path name to the shared cache directory.
     */
    private String createSharedPath(final String sessionId, final UUID fileId) {
        // Not null here, because uploadFile assigns the id before building the upload path.
        String serializedFileId = fileId.toString();
        // Layout: <temp dir>/fileuploads/<sessionId>/<fileId>.
        Path sharedPath = Paths.get(
                TempFileProvider.getInstance().getTempDir().toString(),
                getUploadTempDir(sessionId),
                serializedFileId);
        // Create the directories in the filesystem
        try {
            // Succeeds if the directory already exists.
            Files.createDirectories(sharedPath);
        } catch (IOException e) {
            log.warn("Can't create directory for shared path: " + sharedPath, e);
            throw new RuntimeException(e);
        }

        // A non-OK reply returns null, which the retry policy retries.
        return Failsafe.with(REDIS_POLLING_POLICY).get((Callable<String>) () -> {
            try (JedisWithLogging jedis = jedisPool.getResource()) {
                jedis.select(redisDatabase);
                String key = getCacheKey(sessionId, serializedFileId);
                String status;
                // Set once, at chunk 0, and never refreshed. A chunk arriving after expiry cannot
                // find the directory and fails.
                if (redisEvictionTimeoutInSec > 0) {
                    // Add an expiration timeout of X seconds to evict the cached entry.
                    status = jedis.setex(key, redisEvictionTimeoutInSec, sharedPath.toString());
                } else {
                    status = jedis.set(key, sharedPath.toString());
                }
                if (!"OK".equals(status)) {
                    log.warn("Saving shared path to redis has failed. Path: {}; Response: {}", sharedPath, status);
                    return null;
                }
                return sharedPath.toString();
            }
        });
    }

    /***
     * A wrapper on top of getSharedPath() basically.
     *
     * @param sessionId The global session id.
     * @param fileId The local file UUID.
     * @returns Returns the full name of the directory from the Redis cache OR
     *          throws FileChunkPathNotFoundException otherwise.
     */
    private String getExistingSharedPath(final String sessionId,
                                         final UUID fileId) throws FileChunkPathNotFoundException {
        String result = getSharedPath(sessionId, fileId);
        if (result == null) {
            throw new FileChunkPathNotFoundException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-683387326),
                            TableauErrorSource.System,
                            TableauStatusCode.NOT_FOUND));
        }
        return result;
    }

    /**
     * Refer to createSharedPath() above and the path and cached key format
     * detailed there.
     *
     * @param sessionId The global session id.
     * @param fileId The local file UUID.
     * @return It fetches the full path to the appropriate cache directory from Redis
     *         based on the input session id and local file UUID.  Returns null
     *         if no matching key:value was found in cache OR no underlying
     *         temporary directory exists.
     */
    private String getSharedPath(final String sessionId, final UUID fileId) {
        // Both an empty entry and a missing directory return null, which triggers the retries. A
        // missing key therefore costs the full backoff before null is returned.
        String serializedFileId = fileId.toString();
        return Failsafe.with(REDIS_POLLING_POLICY).get((Callable<String>) () -> {
            try (JedisWithLogging jedis = jedisPool.getResource()) {
                jedis.select(redisDatabase);
                String key = getCacheKey(sessionId, serializedFileId);
                String rawPath = jedis.get(key);

                if (StringUtils.isBlank(rawPath)) {
                    structuredLogger.warn(
                            EventType.fromString("redis-cache-empty"),
                            "Empty redis cache.");
                    return null;
                }

                if (!new File(rawPath).exists()) {
                    structuredLogger.warn(
                            EventType.fromString("chunks-dont-exist"),
                            "Chunks share is empty.");
                    return null;
                }
                return rawPath;
            }
        });
    }

    /**
     * Removes the shared cache directory associated with input sessionId and
     * fileId, together with its Redis entry.
     *
     * @param sessionId The global session id.
     * @param fileId The local file UUID.
     */
    private void removeSharedPath(final String sessionId, final UUID fileId) {
        // Looks up the path first so the directory name is known before its key is deleted.
        try {
            String sharedPath = getSharedPath(sessionId, fileId);
            if (StringUtils.isNotBlank(sharedPath)) {
                Failsafe.with(REDIS_POLLING_POLICY).run(() -> {
                    try (JedisWithLogging jedis = jedisPool.getResource()) {
                        jedis.select(redisDatabase);
                        String key = getCacheKey(sessionId, fileId.toString());
                        jedis.del(key);
                    }
                });

                // Removes only an empty directory. A non-empty one, e.g. after a size failure with
                // chunks present, throws an IOException that is logged. The files then stay until
                // cleanupTempFiles removes the session directory.
                Files.deleteIfExists(Paths.get(sharedPath));
            }
        } catch (IOException e) {
            structuredLogger.warn(
                            EventType.fromString("file-cleanup-error"),
                            StructuredLogAttributeMap.of(
                                    "msg",
                                    "removeSharedPath failure",
                                    "err",
                                    e));
        }
    }

    /**
     * Constructs Redis cache key given a sessionId and fileId.
     */
    private String getCacheKey(final String sessionId, final String fileId) {
        // Format "<sessionId>_<fileId>". It must match across create, get and remove.
        return String.format("%s_%s", sessionId, fileId);
    }

    /**
     * Validation leaves only chunk 0 with a null id, so only the first chunk gets a new id.
     */
    private void assignFileIdOnFirstChunk(final FileUploadRequestDetail requestDetail) {
        if (requestDetail.getFileId() == null) {
            requestDetail.setFileId(UUID.randomUUID());
        }
    }

    /**
     * Rounds bytes up to whole KB. With a 1 KB limit, 1024 bytes pass and 1025 fail. 0 bytes pass,
     * since -1 / 1024 is 0 in Java.
     */
    private boolean isGreaterThanMaxUploadSize(final long sizeInBytes) {
        // A non-positive limit means no limit
        return maxUploadSizeInKb > 0 && (sizeInBytes - 1) / 1024 >= maxUploadSizeInKb;
    }

    /**
     * Used to ensure that the uploaded file's total write size is less than
     * max allowed via property floweditor.max_datafile_upload_size_in_kb.
     *
     * @param sessionId The current logged-in user's unique session id.
     * @param requestDetail Info on all chunks for the current file as per the
     *                      rest call.
     */
    private void validateActualFileSize(final String sessionId,
                                        final FileUploadRequestDetail requestDetail)
            throws IOException,
                   FileChunkPathNotFoundException,
                   InvalidFileSizeException {
        // Counts every entry in the shared directory, so earlier chunks add to the total.
        long totalSize = 0;
        try (DirectoryStream<Path> stream =
                     Files.newDirectoryStream(
                             Paths.get(getExistingSharedPath(sessionId, requestDetail.getFileId())))) {
            for (Path entry: stream) {
                totalSize += entry.toFile().length();
            }
        }
        if (isGreaterThanMaxUploadSize(totalSize)) {
            // The Redis entry is dropped on failure, so later chunks of this file cannot find the
            // directory.
            removeSharedPath(sessionId, requestDetail.getFileId());
            throw new InvalidFileSizeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-1919866299),
                            TableauErrorSource.Configuration,
                            TableauStatusCode.FAILED_PRECONDITION),
                    maxUploadSizeInKb);
        }
    }
}
