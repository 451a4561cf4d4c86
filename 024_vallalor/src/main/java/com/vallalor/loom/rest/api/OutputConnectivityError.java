/*
 * Groups output-side node errors, such as publishing, permission and database-write failures,
 * under one NodeError type. The subtype list maps each JSON type id to its subclass. These errors
 * have no property argument: the constructor always passes the root property. Every subclass
 * inherits that and reports against the whole node.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The type ids are the class names as written; renaming a class without keeping its id would
 * change the JSON these errors read and write.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = UnapprovedOutputFilePathError.class, name = "UnapprovedOutputFilePathError"),
        @JsonSubTypes.Type(value = PublishingNodeError.class, name = "PublishingNodeError"),
        @JsonSubTypes.Type(
                value = PublishDatasourcePermissionsNodeError.class,
                name = "PublishDatasourcePermissionsNodeError"),
        @JsonSubTypes.Type(
                value = WriteToDBNodeUsesWindowsAuthError.class,
                name = "WriteToDBNodeUsesWindowsAuthError"),
        @JsonSubTypes.Type(value = WriteToDatabaseDisabledError.class, name = "WriteToDatabaseDisabledError"),
        @JsonSubTypes.Type(value = ExternalWriteDisabledError.class, name = "ExternalWriteDisabledError"),
        @JsonSubTypes.Type(
                value = FailedToGetExternalWriteSettingsError.class,
                name = "FailedToGetExternalWriteSettingsError"),
})
public class OutputConnectivityError extends NodeError {
    @JsonCreator
    public OutputConnectivityError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
            @JsonProperty("nodeId") @Nonnull String nodeId) {
        // With node "n7", toString starts "Error in Node: n7/", because the property is always
        // "/".
        super(message, id, additionalInfo, nodeId, NodeError.ROOT_PROPERTY);
    }
}
