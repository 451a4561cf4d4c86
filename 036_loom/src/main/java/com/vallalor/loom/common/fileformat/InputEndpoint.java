/*
 * Marks an Endpoint as an input, with static factories and a Jackson creator that reads the
 * "nodeId" and "namespace" properties.
 */
package com.vallalor.loom.common.fileformat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class InputEndpoint extends Endpoint {

    public static InputEndpoint of(String nodeId, String namespace) {
        return new InputEndpoint(nodeId, namespace);
    }

    public static InputEndpoint of(String nodeId) {
        return new InputEndpoint(nodeId);
    }

    @JsonCreator
    public InputEndpoint(@JsonProperty("nodeId") String nodeId, @JsonProperty("namespace") String namespace) {
        super(nodeId, namespace);
    }

    public InputEndpoint(String nodeId) {
        super(nodeId);
    }
}
