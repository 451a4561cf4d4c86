/*
 * Holds a transform step's external service type plus two string-to-string parameter maps, one for
 * setup and one for execution, which Jackson reads and writes straight from the annotated fields.
 */
package com.vallalor.loom.doc.fileformat.v2019_2_2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;

import java.util.Map;

public class ExtensibilityNode extends TransformNode {
    @JsonProperty("setupParameters")
    private Map<String, String> setupParameters;

    @JsonProperty("executionParameters")
    private Map<String, String> executionParameters;

    @JsonProperty("externalServiceType")
    private String externalServiceType;

    /**
     * Jackson needs this no-argument constructor to build the node before it fills the fields.
     */
    public ExtensibilityNode() {
        super();
    }

    /**
     * Each setter stores the given value as is and returns this, so calls chain, e.g. new
     * ExtensibilityNode().setExternalServiceType(t).setSetupParameters(m).
     */
    public ExtensibilityNode setExternalServiceType(String externalServiceType) {
        this.externalServiceType = externalServiceType;
        return this;
    }

    public String getExternalServiceType() {
        return externalServiceType;
    }

    public ExtensibilityNode setSetupParameters(Map<String, String> setupParameters) {
        this.setupParameters = setupParameters;
        return this;
    }

    public Map<String, String> getSetupParameters() {
        return setupParameters;
    }

    public ExtensibilityNode setExecutionParameters(Map<String, String> executionParameters) {
        this.executionParameters = executionParameters;
        return this;
    }

    public Map<String, String> getExecutionParameters() {
        return executionParameters;
    }
}
