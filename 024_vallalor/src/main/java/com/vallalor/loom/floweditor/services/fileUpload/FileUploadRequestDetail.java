/*
 * Mutable holder for one upload request: the file, its declared size in bytes, and which chunk
 * this call carries. Setters return the same instance so calls can be chained. The copy
 * constructor lets the upload service modify its own copy.
 */
package com.vallalor.loom.floweditor.services.fileUpload;

import com.vallalor.loom.lang.api.files.FileUsage;

import java.util.UUID;

/**
 * Incoming request for file uploads.
 */
public class FileUploadRequestDetail {
    /**
     * Null on chunk 0 and required on every later chunk; the upload service assigns a random UUID
     * when it is null, so later chunks can find the same temporary directory.
     */
    private UUID fileId;
    private String name;
    private long size;
    /**
     * Zero-based: with totalChunks 3 the valid numbers are 0, 1 and 2, and chunk 2 is treated as
     * the last.
     */
    private long chunkNumber;
    private long totalChunks;
    private FileUsage fileUsage;

    public FileUploadRequestDetail() {}

    /**
     * Shallow field-by-field copy; other must be non-null, and the FileUsage reference is shared
     * with it.
     */
    public FileUploadRequestDetail(final FileUploadRequestDetail other) {
        this.fileId = other.fileId;
        this.name = other.name;
        this.size = other.size;
        this.chunkNumber = other.chunkNumber;
        this.totalChunks = other.totalChunks;
        this.fileUsage = other.fileUsage;
    }

    public UUID getFileId() { return fileId; }
    public FileUploadRequestDetail setFileId(final UUID fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getName() { return name; }
    public FileUploadRequestDetail setName(final String name) {
        this.name = name;
        return this;
    }

    public long getSize() { return size; }
    public FileUploadRequestDetail setSize(final long size) {
        this.size = size;
        return this;
    }

    public long getChunkNumber() { return chunkNumber; }
    public FileUploadRequestDetail setChunkNumber(final long chunkNumber) {
        this.chunkNumber = chunkNumber;
        return this;
    }

    public long getTotalChunks() { return totalChunks; }
    public FileUploadRequestDetail setTotalChunks(final long totalChunks) {
        this.totalChunks = totalChunks;
        return this;
    }

    public FileUsage getFileUsage() { return fileUsage; }
    public FileUploadRequestDetail setFileUsage(final FileUsage fileUsage) {
        this.fileUsage = fileUsage;
        return this;
    }
}
