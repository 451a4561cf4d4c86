package com.vallalor.loom.floworchestration.context;

import com.vallalor.flow.FlowRunSpecContext;
import com.vallalor.loom.doc.fileformat.LoomDoc;

import java.util.UUID;

/**
 * One orchestrated run of a published flow: the run spec the flow service gave for it, and the
 * flow document once it is loaded.
 */
public class FlowOrchestrationContext {
    private final String orchestrationId = UUID.randomUUID().toString();
    private final FlowRunSpecContext flowRunSpecContext;
    private Long flowUserId;
    private LoomDoc loomDoc;

    public FlowOrchestrationContext(FlowRunSpecContext flowRunSpecContext) {
        this.flowRunSpecContext = flowRunSpecContext;
    }

    public String getOrchestrationId() {
        return orchestrationId;
    }

    public String getFlowName() {
        return flowRunSpecContext.getFlow().getName();
    }

    public long getFlowRunSpecId() {
        return flowRunSpecContext.getFlowRunSpecId();
    }

    public Long getFlowUserId() {
        return flowUserId;
    }

    public void setFlowUserId(Long flowUserId) {
        this.flowUserId = flowUserId;
    }

    public LoomDoc getLoomDoc() {
        return loomDoc;
    }

    public void setLoomDoc(LoomDoc loomDoc) {
        this.loomDoc = loomDoc;
    }
}
