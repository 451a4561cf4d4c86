package com.vallalor.loom.floweditor.resources.model.batches;

/**
 * Identifies a flow output step by its luid and the id of the step.
 */
public class FlowOutputStep {

    private String luid;
    private String stepId; // stepId -> Id of the step


    private FlowOutputStep(String luid,
                           String stepId) {
        this.luid = luid;
        this.stepId = stepId;
    }

    public void setLuid(String luid) { this.luid = luid; }
    public String getLuid() { return luid; }

    /**
     * The accessors are named getId and setId, so the bean property is "id" even though the field
     * is stepId.
     */
    public void setId(String id) { this.stepId = id; }
    public String getId() { return stepId; }

    /**
     * The constructor is private, so new instances come only from this Builder. No value is
     * validated, and unset values stay null.
     */
    public static class Builder {
        private String stepId;
        private String luid;

        public Builder setId(String id) { this.stepId = id; return this; }
        public Builder setLuid(String luid) { this.luid = luid; return this; }

        public FlowOutputStep build() {
            return new FlowOutputStep(this.luid, this.stepId);
        }
    }
}
