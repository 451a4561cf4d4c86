/*
 * Request body bound by Jackson through the @JsonCreator constructor. The JSON keys connectionId
 * and attributes map to the two fields, and a key missing from the JSON arrives as null.
 */
package com.vallalor.loom.common.resources.salesforce.predictions.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/** Names the Salesforce connection of a flow: its connection id and attributes. */
public class SalesforceConnectionKeyRequest {
    @JsonProperty("connectionId")
    private final String connectionId;
    @JsonProperty("attributes")
    private final Map<String, String> attributes;

    @JsonCreator
    public SalesforceConnectionKeyRequest(@JsonProperty("connectionId") String connectionId,
                                          @JsonProperty("attributes") Map<String, String> attributes) {
        this.connectionId = connectionId;
        // The map is stored as given, not copied, so the getter returns the caller's own instance.
        this.attributes = attributes;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
