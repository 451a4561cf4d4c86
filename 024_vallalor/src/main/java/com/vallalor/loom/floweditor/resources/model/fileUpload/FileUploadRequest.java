/*
 * Mutable upload request mapping a string key to per-file detail; the fluent setter returns this
 * so calls can chain, and the map is stored by reference.
 */
package com.vallalor.loom.floweditor.resources.model.fileUpload;

import com.vallalor.loom.floweditor.services.fileUpload.FileUploadRequestDetail;

import java.util.Map;

public class FileUploadRequest {

    private Map<String, FileUploadRequestDetail> files;

    public Map<String, FileUploadRequestDetail> getFiles() {
        return files;
    }

    public FileUploadRequest setFiles(Map<String, FileUploadRequestDetail> files) {
        this.files = files;
        return this;
    }
}
