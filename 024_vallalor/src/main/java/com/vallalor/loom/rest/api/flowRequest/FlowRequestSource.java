package com.vallalor.loom.rest.api.flowRequest;

public enum FlowRequestSource {
    /**
     * FlowRequestMsg returns FlowOperationApi when no source is set, so keep that constant.
     */
    FlowOrchestration,
    // this code path has default value FlowOperationApi if requestSource is not explicitly set
    FlowOperationApi
}
