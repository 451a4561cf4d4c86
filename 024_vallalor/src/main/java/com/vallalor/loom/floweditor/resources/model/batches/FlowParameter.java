package com.vallalor.loom.floweditor.resources.model.batches;

/**
 * Identifies a flow parameter by its luid and guid.
 */
public class FlowParameter {

    private String luid;
    private String guid; // guid -> "Global Unique Identifier". Helps identify a flow parameter within a flow.

    /**
     * The constructor is private, so instances are created only through the Builder below.
     */
    private FlowParameter(String luid,
                          String guid) {
        this.luid = luid;
        this.guid = guid;
    }

    public void setLuid(String luid) { this.luid = luid; }
    public String getLuid() { return luid; }

    public void setGuid(String guid) { this.guid = guid; }
    public String getGuid() { return guid; }

    /**
     * Fields that are never set stay null in the built FlowParameter; nothing is checked at build
     * time.
     */
    public static class Builder {
        private String guid;
        private String luid;

        public Builder setGuid(String guid) { this.guid = guid; return this; }
        public Builder setLuid(String luid) { this.luid = luid; return this; }

        public FlowParameter build() {
            return new FlowParameter(this.luid, this.guid);
        }
    }
}
