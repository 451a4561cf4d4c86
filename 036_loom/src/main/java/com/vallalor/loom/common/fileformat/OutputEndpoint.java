/*
 * Marks an Endpoint as an output, built the same way as an input through static factories or a
 * Jackson creator over "nodeId" and "namespace".
 */
package com.vallalor.loom.common.fileformat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OutputEndpoint extends Endpoint {

    public static OutputEndpoint of(String nodeId, String namespace) {
        return new OutputEndpoint(nodeId, namespace);
    }

    public static OutputEndpoint of(String nodeId) {
        return new OutputEndpoint(nodeId);
    }

    @JsonCreator
    public OutputEndpoint(@JsonProperty("nodeId") String nodeId, @JsonProperty("namespace") String namespace) {
        super(nodeId, namespace);
    }

    public OutputEndpoint(String nodeId) {
        super(nodeId);
    }
}
