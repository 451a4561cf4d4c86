package com.vallalor.loom.floweditor.services.fileUpload;

import com.vallalor.loom.rest.exceptions.InvalidFileUploadException;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.stereotype.Component;

/***
 * Interface to upload file chunks and write out the final concatenated file onto disk.
 */
@Component
public interface IFileUploadService {
    /**
     * Processes incoming file upload as an InputStream.
     *
     * @param draftLuid The flow luid.
     * @param requestDetail The current file and its associated upload request detail.
     * @param dataStream InputStream for the chunk that's being processed.
     * @return File upload result.
     */
    FileUploadResult uploadFile(final String draftLuid,
                                final FileUploadRequestDetail requestDetail,
                                final InputStream dataStream)
            throws InvalidFileUploadException, IOException;

    /**
     * Cleanup unwanted resources for given sessionId.
     *
     * @param sessionId The user's logged-in session ID.
     */
    public void cleanupTempFiles(final String sessionId);
}
