/*
 * Describes an output node that writes a dataset through a named connection, located by an
 * instance URL, a folder name and a dataset name. Jackson builds it through the annotated
 * constructor. The connection id accessors satisfy the connection-enabled output contract.
 * Equality and hashing are reflective, so every field takes part in them.
 */
package com.vallalor.loom.doc.fileformat.v2022_3_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.ConnectionEnabledOutputNode;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WriteToCrmAnalytics extends OutputNode implements ConnectionEnabledOutputNode {
    /**
     * The connection id is a plain String, unlike the three location fields, which are parameter
     * objects.
     */
    @JsonProperty
    String connectionId;
    @JsonProperty
    StringParameter instanceUrl;
    @JsonProperty
    StringParameter folderName;
    @JsonProperty
    StringParameter datasetName;

    /**
     * Jackson binds each argument by its property name; any property missing from the JSON arrives
     * as null.
     */
    @JsonCreator
    public WriteToCrmAnalytics(
            @JsonProperty("connectionId") String connectionId,
            @JsonProperty("instanceUrl") StringParameter instanceUrl,
            @JsonProperty("folderName") StringParameter folderName,
            @JsonProperty("datasetName") StringParameter datasetName) {
        this.connectionId = connectionId;
        this.instanceUrl = instanceUrl;
        this.folderName = folderName;
        this.datasetName = datasetName;
    }

    @Override
    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public StringParameter getInstanceUrl() {
        return instanceUrl;
    }

    public void setInstanceUrl(StringParameter instanceUrl) {
        this.instanceUrl = instanceUrl;
    }

    public StringParameter getFolderName() {
        return folderName;
    }

    public void setFolderName(StringParameter folderName) {
        this.folderName = folderName;
    }

    public StringParameter getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(StringParameter datasetName) {
        this.datasetName = datasetName;
    }

    @Override
    public boolean equals(Object obj) {
        // Reflective comparison of every non-static, non-transient field, inherited fields
        // included. This means a field added later takes part with no change here.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // Built by reflection over the same fields that equals compares, so equal objects always
        // hash alike.
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
