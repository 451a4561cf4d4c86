/*
 * Wraps an input entity together with remap settings: a field name before and after, a map from
 * strings to string lists, optional conditions and a flag for a collation cast in the remap join
 * clause. Its base Entity always has random sampling off, null group-by fields and TOP_N_SAMPLING.
 * builder(inputEntity) seeds a RemapEntityBuilder from the input, and toBuilder copies every
 * constructor value back.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.lang.api.CompiledExpression;

import java.util.List;
import java.util.Map;

public class RemapEntity extends Entity {

    @JsonProperty("beforeRemapFieldName")
    private final String beforeRemapFieldName;

    @JsonProperty("fieldName")
    private final String fieldName;

    @JsonProperty("inputEntity")
    private final Entity inputEntity;

    /**
     * The constructor stores the map as given, without copying it or its lists, so changes the
     * caller makes later show through getValues.
     */
    @JsonProperty("values")
    private final Map<String, List<String>> values;

    @JsonProperty("conditions")
    private final CompiledExpression conditions;

    @JsonProperty("addCollationCastToRemapJoinClause")
    private boolean addCollationCastToRemapJoinClause;


    /**
     * Seeds the builder from the input's fields, name and row limit. Both field names and the
     * conditions start null, values starts as an empty map, the cast flag as false and the
     * associated node ids empty. For example, an input named orders with row limit 1000 yields a
     * builder with name orders and row limit 1000. A null inputEntity throws NullPointerException
     * at getFields.
     */
    public static RemapEntityBuilder builder(Entity inputEntity) {
        return new RemapEntityBuilder(null, null, inputEntity.getFields(), inputEntity, inputEntity.getName(), inputEntity.getRowLimit(), ImmutableMap.of(), false, null, ImmutableList.of());
    }

    @JsonCreator
    public RemapEntity(@JsonProperty("beforeRemapFieldName") String beforeRemapFieldName,
                       @JsonProperty("fieldName") String fieldName,
                       @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
                       @JsonProperty("inputEntity") Entity inputEntity,
                       @JsonProperty("name") String name,
                       @JsonProperty("rowLimit") Long rowLimit,
                       @JsonProperty("values") Map<String, List<String>> values,
                       @JsonProperty("addCollationCastToRemapJoinClause") boolean addCollationCastToRemapJoinClause,
                       @JsonProperty("conditions") CompiledExpression conditions,
                       @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds) {
        // fields is passed to the base as the entity's own field map, separate from inputEntity's
        // fields.
        super(name, fields, rowLimit, false, associatedNodeIds, null, InputNode.SamplingType.TOP_N_SAMPLING);
        this.beforeRemapFieldName = beforeRemapFieldName;
        this.fieldName = fieldName;
        this.inputEntity = inputEntity;
        this.values = values;
        this.addCollationCastToRemapJoinClause = addCollationCastToRemapJoinClause;
        // An expression that reports no resolved type is replaced by a deep copy made with
        // resolved types, and the caller's instance is left untouched. Null, or an expression that
        // already has a resolved type, is stored as is.
        this.conditions = conditions != null && !conditions.hasResolvedType() ?
                conditions.deepCopyWithResolvedTypes() : conditions;
    }

    public String getBeforeRemapFieldName() {
        return beforeRemapFieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Entity getInputEntity() {
        return inputEntity;
    }

    public Map<String, List<String>> getValues() {
        return values;
    }

    public boolean getAddCollationCastToRemapJoinClause() { return addCollationCastToRemapJoinClause; }

    @Override
    public RemapEntityBuilder toBuilder() {
        // Passes the stored conditions, which may be the deep copy made by the constructor, along
        // with the same values map reference.
        return new RemapEntityBuilder(beforeRemapFieldName, fieldName,
                getFields(), inputEntity, getName(), getRowLimit(), values, addCollationCastToRemapJoinClause,
                conditions, getAssociatedNodeIds());
    }

    public CompiledExpression getConditions() {
        return conditions;
    }
}
