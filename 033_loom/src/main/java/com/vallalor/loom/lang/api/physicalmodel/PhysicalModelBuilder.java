/*
 * Mutable holder for the three parts of a PhysicalModel, filled through chained setters and turned
 * into a model by build. No checks run while setting; a missing connection or relation surfaces
 * only when build calls the PhysicalModel constructor.
 */
package com.vallalor.loom.lang.api.physicalmodel;

import com.vallalor.loom.doc.fileformat.v2019_1_4.VariableInfo;

import java.util.List;

public class PhysicalModelBuilder {
    private Connection connection;
    private Relation relation;
    private List<VariableInfo> variables;

    public PhysicalModelBuilder() {}

    /**
     * PhysicalModel.toBuilder uses this constructor, which keeps the same Connection, Relation and
     * list objects rather than copying them.
     */
    public PhysicalModelBuilder(Connection connection, Relation relation,
            List<VariableInfo> variables) {
        this.connection = connection;
        this.relation = relation;
        this.variables = variables;
    }

    public Connection getConnection() {
        return connection;
    }

    public PhysicalModelBuilder setConnection(Connection connection) {
        this.connection = connection;
        return this;
    }

    public Relation getRelation() {
        return relation;
    }

    public PhysicalModelBuilder setRelation(Relation relation) {
        this.relation = relation;
        return this;
    }

    public List<VariableInfo> getVariables() {
        return variables;
    }

    public PhysicalModelBuilder setVariables(List<VariableInfo> variables) {
        this.variables = variables;
        return this;
    }

    public PhysicalModel build() {
        return new PhysicalModel(connection, relation, variables);
    }
}
