package com.vallalor.loom.floweditor.services.fileUpload;

import com.vallalor.loom.floweditor.services.drafts.DraftMetadata;

import javax.annotation.Nullable;

/**
 * Pairs the response with the draft metadata. The metadata is non-null only once the last chunk
 * has been added to the draft.
 */
public class FileUploadResult {
    private final FileUploadResponseDetail responseDetail;

    // only set when responseDetail.status == Completed, and remains null otherwise
    @Nullable
    private final DraftMetadata draftMetadata;

    public FileUploadResult(final FileUploadResponseDetail responseDetail,
                            @Nullable final DraftMetadata draftMetadata) {
        this.responseDetail = responseDetail;
        this.draftMetadata = draftMetadata;
    }

    /**
     * Gets the FileUploadResponseDetail.
     */
    public FileUploadResponseDetail getResponseDetail() {
        return this.responseDetail;
    }

    /**
     * Gets the DraftMetadata object.  This is null unless
     * the FileUploadResponseDetail.status == Completed,
     * which only occurs on the last chunk.
     */
    public DraftMetadata getDraftMetadata() {
        return this.draftMetadata;
    }
}
