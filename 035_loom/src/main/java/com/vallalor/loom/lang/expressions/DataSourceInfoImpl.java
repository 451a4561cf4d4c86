package com.vallalor.loom.lang.expressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.types.SourceInfo;

import java.util.Objects;

/**
 * Says where a field's type came from when it came from the data rather than an expression, e.g.
 * "Types from the database" or "Type guessed" for the input node that read it.
 */
public class DataSourceInfoImpl implements SourceInfo {

    @JsonProperty("nodeId")
    private final String nodeId;
    @JsonProperty("description")
    private final String description;

    @JsonCreator
    public DataSourceInfoImpl(@JsonProperty("nodeId") String nodeId,
                              @JsonProperty("description") String description) {
        this.nodeId = nodeId;
        this.description = description;
    }

    @Override
    public String getNodeId() { return nodeId; }

    @Override
    public String getDescription() { return description; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DataSourceInfoImpl that = (DataSourceInfoImpl) obj;
        return Objects.equals(nodeId, that.nodeId) && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, description);
    }
}
