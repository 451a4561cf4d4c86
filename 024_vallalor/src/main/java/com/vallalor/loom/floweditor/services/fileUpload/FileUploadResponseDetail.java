/*
 * Mutable result of one upload call, carrying the file id, outcome status, stored file name and
 * any error message, with setters that return the same instance for chaining.
 */
package com.vallalor.loom.floweditor.services.fileUpload;

import java.util.UUID;

/**
 * Response for file uploads.
 */
public class FileUploadResponseDetail {
    /**
     * The upload service fills this only when status becomes Failed, copying the exception's
     * message.
     */
    private String errorMessage;
    private UUID fileId;
    private FileUploadStatus status;
    private String fileName;

    public FileUploadResponseDetail() {}

    /**
     * Builds a response without an error: errorMessage is set to null here, matching the
     * no-argument constructor's default.
     */
    public FileUploadResponseDetail(final UUID fileId,
                                    final FileUploadStatus status,
                                    final String fileName) {
        this.fileId = fileId;
        this.status = status;
        this.fileName = fileName;
        this.errorMessage = null;
    }

    public UUID getFileId() { return fileId; }
    public FileUploadResponseDetail setFileId(final UUID fileId) {
        this.fileId = fileId;
        return this;
    }

    public FileUploadStatus getStatus() { return status; }
    public FileUploadResponseDetail setStatus(final FileUploadStatus status) {
        this.status = status;
        return this;
    }

    public String getErrorMessage() { return errorMessage; }
    public FileUploadResponseDetail setErrorMessage(final String message) {
        this.errorMessage = message;
        return this;
    }

    public String getFileName() { return fileName; }
    public FileUploadResponseDetail setFileName(final String fileName) {
        this.fileName = fileName;
        return this;
    }
}
