/*
 * Response for a file upload: per-file results keyed by string, plus draft metadata that may be
 * absent.
 */
package com.vallalor.loom.floweditor.resources.model.fileUpload;

import com.vallalor.loom.floweditor.services.drafts.DraftMetadata;
import com.vallalor.loom.floweditor.services.fileUpload.FileUploadResponseDetail;

import java.util.Map;

import javax.annotation.Nullable;

public class FileUploadResponse {

    private Map<String, FileUploadResponseDetail> files;

    @Nullable
    private DraftMetadata draftMetadata;

    public FileUploadResponse(Map<String, FileUploadResponseDetail> files, @Nullable DraftMetadata draftMetadata) {
        this.files = files;
        this.draftMetadata = draftMetadata;
    }

    public Map<String, FileUploadResponseDetail> getFiles() {
        return files;
    }

    /**
     * May return null even though the getter has no annotation, since the field is marked nullable
     * and the constructor stores whatever it is given.
     */
    public DraftMetadata getDraftMetadata() {
        return draftMetadata;
    }
}
