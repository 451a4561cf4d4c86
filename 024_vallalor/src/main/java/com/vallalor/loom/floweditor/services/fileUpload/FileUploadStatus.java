package com.vallalor.loom.floweditor.services.fileUpload;

/**
 * A single-chunk upload goes straight to Completed, with no ChunkCompleted.
 */
public enum FileUploadStatus {
    /**
     * When a chunk is successfully uploaded.
     */
    ChunkCompleted,

    /**
     * When all chunks have finished uploading.
     */
    Completed,

    /**
     * When the upload failed.
     */
    Failed
}
