package com.vallalor.loom.rest.impl;

import com.vallalor.loom.cache.MaterializationCache;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.runtime.StatusMap;

/**
 * The status service of flow run attachments (the files a run produces besides its outputs). It
 * keeps its statuses in its own status map, the same way the flow status service does.
 */
public class FlowAttachmentStatusService extends LocalStatusService {

    public FlowAttachmentStatusService(long rowLimit, boolean logFlowOperationTimings, StatusMap statusMap,
                                       ErrorSanitizer errorSanitizer, MaterializationCache materializationCache) {
        super(rowLimit, logFlowOperationTimings, statusMap, errorSanitizer, materializationCache);
    }
}
