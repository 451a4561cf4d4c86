/*
 * Ties one Connection to one Relation plus an optional list of variable descriptions, as a
 * JSON-mapped value object. Jackson builds it through the annotated constructor, the same path
 * PhysicalModelBuilder.build takes, so both apply the same null checks. Equality and hashing
 * delegate to the three parts.
 */
package com.vallalor.loom.lang.api.physicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2019_1_4.VariableInfo;

import java.util.List;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class PhysicalModel {
    @JsonProperty("connection")
    private final Connection connection;

    @JsonProperty("relation")
    private final Relation relation;

    @JsonProperty("variables")
    private final List<VariableInfo> variables;

    public static PhysicalModelBuilder builder() {
        return new PhysicalModelBuilder();
    }

    @JsonCreator
    public PhysicalModel(
            @JsonProperty("connection") Connection connection,
            @JsonProperty("relation") Relation relation,
            @JsonProperty("variables") List<VariableInfo> variables) {
        // Connection and relation are required and throw NullPointerException when null; variables
        // is stored as given and may be null.
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(relation);
        this.connection = connection;
        this.relation = relation;
        this.variables = variables;
    }

    public Connection getConnection() {
        return connection;
    }

    public Relation getRelation() {
        return relation;
    }

    public List<VariableInfo> getVariables() {
        return variables;
    }

    public PhysicalModelBuilder toBuilder() {
        return new PhysicalModelBuilder(connection, relation, variables);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PhysicalModel)) {
            return false;
        }
        PhysicalModel physicalModel = (PhysicalModel) object;
        // Connection equality includes its connectionID, which cloneConnectionOnce and
        // setConnectionIdToSessionId can change, so a model's hash can change after it is placed
        // in a hashed collection.
        return Objects.equals(connection, physicalModel.connection)
                && Objects.equals(relation, physicalModel.relation)
                && Objects.equals(variables, physicalModel.variables);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection, relation, variables);
    }
}
