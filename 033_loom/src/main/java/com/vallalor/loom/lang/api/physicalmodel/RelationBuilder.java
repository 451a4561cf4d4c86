/*
 * Builds either a TableRelation or a QueryRelation, chosen by the RelationType fixed at
 * construction. Setters only record values; the subclass constructors validate them when build
 * runs, so a missing table or query text fails there with IllegalArgumentException.
 */
package com.vallalor.loom.lang.api.physicalmodel;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

public class RelationBuilder {

    public enum RelationType {
        Table,
        Query
    }

    private RelationType relationType;
    private String name;
    private Map<String, String> attributes;
    private String table;
    private String queryText;

    public void setName(String name) {
        this.name = name;
    }

    public RelationBuilder(RelationType relationType, String name) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
        this.relationType = relationType;
        this.name = name;
    }

    public RelationBuilder setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
        return this;
    }

    public RelationBuilder setAttribute(String name, String value) {
        // The map is created lazily; if setAttributes supplied a map, entries are written into
        // that caller-owned map.
        if (attributes == null) {
            attributes = new HashMap<>();
        }

        attributes.put(name, value);
        return this;
    }

    public RelationBuilder setTable(String table) {
        // Keeps the two kinds apart: setTable on a Query builder, or setQueryText on a Table
        // builder, throws IllegalStateException.
        Preconditions.checkState(relationType == RelationType.Table);
        this.table = table;
        return this;
    }

    public RelationBuilder setQueryText(String queryText) {
        Preconditions.checkState(relationType == RelationType.Query);
        this.queryText = queryText;
        return this;
    }

    public Relation build() {
        switch (relationType) {
            case Table:
                // With no attributes ever set, null is passed and Relation substitutes an empty
                // map; otherwise the map is copied so later builder edits do not reach the
                // relation.
                return new TableRelation(name, table,
                        attributes != null ? ImmutableMap.copyOf(attributes) : null);

            case Query:
                return new QueryRelation(name, queryText,
                        attributes != null ? ImmutableMap.copyOf(attributes) : null);

            default:
                throw new RuntimeException("Unknown relation type " + relationType.toString());
        }
    }
}
