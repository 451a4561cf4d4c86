/*
 * Response body holding one flow edit session identifier, serialized by Jackson through the
 * annotated field.
 */
package com.vallalor.loom.rest.api.floweditsession;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InitFlowEditSessionResponse {
    @JsonProperty
    private String flowEditSessionId;

    public InitFlowEditSessionResponse() { }

    public String getFlowEditSessionId() {
        return flowEditSessionId;
    }
    /**
     * Returns this, so creating the response and setting the id can be chained in one expression.
     */
    public InitFlowEditSessionResponse setFlowEditSessionId(String flowEditSessionId) {
        this.flowEditSessionId = flowEditSessionId;
        return this;
    }
}
