/*
 * A relation read from a named table, with the table name required alongside the inherited name
 * and attributes.
 */
package com.vallalor.loom.lang.api.physicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.StringUtils;

@Immutable
public class TableRelation extends Relation {

    private final String table;

    @JsonCreator
    public TableRelation(@JsonProperty("name") String name, @JsonProperty("table") String table,
            @JsonProperty("attributes") ImmutableMap<String, String> attributes) {
        super(name, attributes);
        // Checked after the base name check; a null or empty table throws
        // IllegalArgumentException.
        Preconditions.checkArgument(!StringUtils.isEmpty(table));
        this.table = table;
    }

    public String getTable() {
        return table;
    }

    /**
     * Returns a builder in Table mode, so setTable is the only source setter it accepts.
     */
    public static RelationBuilder builder(String name) {
        return new RelationBuilder(RelationBuilder.RelationType.Table, name);
    }
}
