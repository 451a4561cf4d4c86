/*
 * Data entity that also carries join settings: a join type kept as a plain string, the join column
 * entries and a flag for adding a collation cast to the join clause. It serializes through the
 * annotated constructor and fields, and edits go through JoinedDataEntityBuilder, started either
 * from an input entity or from an existing instance.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

public class JoinedDataEntity extends DataEntity
{
    @JsonProperty(value = "joinType")
    private final String joinType;

    @JsonProperty(value = "joinColumns")
    private final List<JoinColumnEntry> joinColumns;

    @JsonProperty(value = "addCollationCastToJoinClause")
    private final boolean addCollationCastToJoinClause;

    /**
     * Jackson constructor; the shared data-entity values go to the superclass, and the three join
     * settings are stored as given, the column list not copied.
     */
    public JoinedDataEntity(
        @JsonProperty(value = "name") String name,
        @JsonProperty(value = "schema") List<LogicalField> schema,
        @JsonProperty(value = "rows") List<List<Object>> rows,
        @JsonProperty(value = "connectionEntity") Entity input,
        @JsonProperty(value = "fields") ImmutableMap<String, LogicalField> fields,
        @JsonProperty(value = "joinType") String joinType,
        @JsonProperty(value = "joinColumns") List<JoinColumnEntry> joinColumns,
        @JsonProperty(value = "addCollationCastToJoinClause") boolean addCollationCastToJoinClause,
        @JsonProperty(value = "associatedNodeIds") ImmutableList<String> associatedNodeIds)
    {
        super(name, schema, rows, input, fields, associatedNodeIds);
        this.joinType = joinType;
        this.joinColumns = joinColumns;
        this.addCollationCastToJoinClause = addCollationCastToJoinClause;
    }

    /**
     * Starts a builder named after input, with input as its connection entity; schema, rows,
     * fields, join type, join columns and node ids are null and the collation flag is false.
     */
    public static JoinedDataEntityBuilder builder(Entity input)
    {
        return new JoinedDataEntityBuilder(input.getName(), null, null, input, null, null, null, false, null);
    }

    public String getJoinType()
    {
        return joinType;
    }

    public List<JoinColumnEntry> getJoinColumns()
    {
        return joinColumns;
    }

    public boolean getAddCollationCastToJoinClause()
    {
        return addCollationCastToJoinClause;
    }

    @Override
    public JoinedDataEntityBuilder toBuilder()
    {
        return new JoinedDataEntityBuilder(this);
    }
}
