/*
 * Builder for JoinedDataEntity that adds the join type, join columns and collation flag to the
 * inherited data-entity state; it is created either with every value spelled out or by copying an
 * existing entity.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;

import java.util.List;

public class JoinedDataEntityBuilder extends DataEntityBuilder
{
    private String joinType;
    private List<JoinColumnEntry> joinColumns;
    private boolean addCollationCastToJoinClause;

    public JoinedDataEntityBuilder(String name, List<LogicalField> schema, List<List<Object>> rows, Entity connectionEntity,
                                   ImmutableMap<String, LogicalField> fields, String joinType, List<JoinColumnEntry> joinColumns,
                                   boolean addCollationCastToJoinClause, List<String> associatedNodeIds)
    {
        super(name, schema, rows, connectionEntity, fields, associatedNodeIds);
        this.joinType = joinType;
        this.joinColumns = joinColumns;
        this.addCollationCastToJoinClause = addCollationCastToJoinClause;
    }

    /**
     * Package-private copy path used by JoinedDataEntity.toBuilder; list references are shared
     * with the entity, not copied.
     */
    JoinedDataEntityBuilder(JoinedDataEntity entity)
    {
        super(entity.getName(), entity.getSchema(), entity.getRows(), entity.getConnectionEntity(), entity.getFields(), entity.getAssociatedNodeIds());
        this.joinType = entity.getJoinType();
        this.joinColumns = entity.getJoinColumns();
        this.addCollationCastToJoinClause = entity.getAddCollationCastToJoinClause();
    }

    public JoinedDataEntityBuilder setJoinType(String joinType)
    {
        this.joinType = joinType;
        return this;
    }

    public JoinedDataEntityBuilder setJoinColumns(List<JoinColumnEntry> joinColumns)
    {
        this.joinColumns = joinColumns;
        return this;
    }

    /**
     * Fields and associatedNodeIds go through the inherited immutable helper, while schema, rows
     * and join columns go in as they stand; the collation flag keeps its constructor value, since
     * no setter here changes it.
     */
    @Override
    public JoinedDataEntity build()
    {
        return new JoinedDataEntity(
            name,
            schema,
            rows,
            connectionEntity,
            immutable(fields),
            joinType,
            joinColumns,
            addCollationCastToJoinClause,
            immutable(associatedNodeIds)
        );
    }
}
