package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.ColumnNameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Builder class for JoinedEntity
 */
public class JoinedEntityBuilder extends EntityBuilder<JoinedEntityBuilder> {

    /**
     * Field set and join list start empty here; rhs fields are added per join by addJoinImpl.
     */
    private Entity baseEntity;
    private List<Join> joins = new ArrayList<>();
    /**
     * One entry per join, at the same index as in joins, listing the names each join added to this
     * entity.
     */
    private List<ImmutableList<String>> fieldsIntroduced = new ArrayList<>();
    boolean nullComparesEqual = false;

    public JoinedEntityBuilder() {
        super();
    }

    public JoinedEntityBuilder(String name, Map<String, LogicalField> fields, Entity baseEntity,
                        List<Join> joins, boolean nullComparesEqual, List<ImmutableList<String>> fieldsIntroduced, Long rowLimit,
                        List<String> associatedNodeIds) {
        super(name, fields, rowLimit, false, associatedNodeIds, null, InputNode.SamplingType.TOP_N_SAMPLING);
        this.baseEntity = baseEntity;
        this.joins = joins;
        this.fieldsIntroduced = fieldsIntroduced;
        this.nullComparesEqual = nullComparesEqual;
    }

    /**
     * Gets the base entity to be joined
     */
    public Entity getBaseEntity() {
        return baseEntity;
    }

    /**
     * Sets the base entity to be joined
     */
    public JoinedEntityBuilder setBaseEntity(Entity baseEntity) {
        this.baseEntity = baseEntity;
        return this;
    }

    /**
     * Gets the associated joins
     */
    public List<Join> getJoins() {
        // Converts the joins to a mutable list from an immutable list, so that they can be changed.
        if (joins instanceof ImmutableList) {
            // Swapped for a mutable copy on first access so addJoinImpl can append. The returned
            // list is the live backing list, so caller edits reach build().
            joins = new ArrayList(joins);
        }

        return joins;
    }

    public List<ImmutableList<String>> getFieldsIntroduced() {
        // Same mutable-copy swap as getJoins, so this list keeps growing in step with joins.
        if (fieldsIntroduced instanceof ImmutableList) {
            fieldsIntroduced = new ArrayList(fieldsIntroduced);
        }
        return fieldsIntroduced;
    }

    /**
     * Adds a join to the JoinedEntity, assuming the rhs fields will not
     * collide with fields on already-joined entities.
     */
    public JoinedEntityBuilder addJoinAssumeNoNameCollisions(Join join, String associatedNodeId) {
        // No type environment, no compile renames and no preJoinName tag. A colliding rhs field
        // still gets a unique name, with its own field id.
        return addJoinImpl(join, associatedNodeId, null, ImmutableMap.of(), false /*tagPreJoinName*/);
    }

    /**
     * Adds a join to the JoinedEntity.
     */
    public JoinedEntityBuilder addJoin(Join join, String associatedNodeId,
                                       @Nullable TypeEnvironment outputTypeEnv,
                                       ImmutableMap<String, String> renamesFromFeCompile,
                                       boolean tagPreJoinName) {
        return addJoinImpl(join, associatedNodeId, outputTypeEnv, renamesFromFeCompile, tagPreJoinName);
    }

    /**
     * Appends the join and exactly one fieldsIntroduced entry, even if that entry is empty because
     * every rhs field was a high water mark field.
     */
    private JoinedEntityBuilder addJoinImpl(Join join, String associatedNodeId,
                                            @Nullable TypeEnvironment outputTypeEnv,
                                            ImmutableMap<String, String> renamesFromFeCompile,
                                            boolean tagPreJoinName) {

        List<Join> joins = getJoins();
        List<ImmutableList<String>> fieldsIntroduced = getFieldsIntroduced();
        joins.add(join);

        // Read the fields from the entity @Join will bring on, assign them to me.
        ImmutableList.Builder<String> fieldsAddedFromJoin = ImmutableList.builder();
        Map<String, LogicalField> renameMap = new HashMap<>();
        Entity newEntity = join.getRelationship().getRhs();
        Map<String, LogicalField> fields = getFields();
        // Built once per join. addRightJoinField adds the id of each renamed field, so later rhs
        // fields in the same join see it.
        Set<String> fieldIds = fields.values().stream().map(lf -> lf.getFieldId()).collect(Collectors.toSet());
        for (LogicalField logicalField : newEntity.getFields().values()) {
            LogicalField addedField = addRightJoinField(logicalField, associatedNodeId, fieldIds, outputTypeEnv, renamesFromFeCompile, tagPreJoinName);
            if (addedField != null) {
                fieldsAddedFromJoin.add(addedField.getName());
                // Identity check: a different object means the field was renamed and wrapped in a
                // MappedField.
                if (addedField != logicalField) {
                    renameMap.put(logicalField.getName(), addedField);
                }
            }
        }
        fieldsIntroduced.add(fieldsAddedFromJoin.build());
        // Only checked when assertions are enabled.
        assert(fieldsIntroduced.size() == joins.size());
        return this;
    }

    /**
     * A compile-time rename wins even if that name is already taken; otherwise the name is made
     * unique against the current field names.
     */
    private String getNewName(String oldName, Set<String> fieldNamesUsedSoFar,
                              ImmutableMap<String, String> renamesFromFeCompile) {
        String newNameFromFeCompile = renamesFromFeCompile.get(oldName);
        if (newNameFromFeCompile != null) {
            return newNameFromFeCompile;
        }
        return ColumnNameUtils.uniquifyColumnName(oldName, fieldNamesUsedSoFar);
    }

    /**
     * Prefers the id the output type environment gives the new name. Falls back to the rhs field's
     * own id when there is no environment or the name is unknown to it.
     */
    private String getFieldId(@Nullable TypeEnvironment outputTypeEnv, LogicalField field, String name) {
        if (outputTypeEnv == null) {
            return field.getFieldId();
        }
        FieldType fieldType = outputTypeEnv.getType(name);
        if (fieldType == null) {
            return field.getFieldId();
        }
        return fieldType.fieldId;
    }

    /**
     * This takes a LogicalField from the Entity this join is introducing, adds it to the
     * mutable fields of this @JoinedEntity and returns it
     */
    private LogicalField addRightJoinField(LogicalField field, String associatedNodeId, Set<String> fieldIds,
                                          @Nullable TypeEnvironment outputTypeEnv,
                                          ImmutableMap<String, String> renamesFromFeCompile, boolean tagPreJoinName) {

        // High water mark fields are omitted from the joined entity.
        if (SystemField.isHighwaterMarkField(field)) {
            // Null tells addJoinImpl to leave the field out of fieldsIntroduced.
            return null;
        }
        LogicalField retVal = field;
        // Create the field in the mutable fields of this @JoinedEntity.  Rename it if it
        // overlaps with existing fields.
        Map<String, LogicalField> mutableFields = getFields();
        // A rename is needed on a name clash, on a field id already present, or when compile
        // supplied a rename for this name.
        if (mutableFields.containsKey(field.getName())
                || fieldIds.contains(field.getFieldId())
                || renamesFromFeCompile.containsKey(field.getName())) {
            String newName = getNewName(field.getName(), mutableFields.keySet(), renamesFromFeCompile);
            // check for ids in either outputTypeEnv when available, or fields if not
            String fieldId = getFieldId(outputTypeEnv, field, newName);
            fieldIds.add(fieldId);
            MappedFieldBuilder mappedFieldBuilder = new MappedFieldBuilder(newName, associatedNodeId,
                    fieldId, field);
            if (tagPreJoinName) {
                // Keeps the rhs name from before the rename; addProp replaces any earlier
                // preJoinName.
                mappedFieldBuilder.addProp("preJoinName", field.getName());
            }
            retVal = mappedFieldBuilder.build();
            // The renamed field is keyed by its new name and wraps the rhs field as its original.
            mutableFields.put(newName, retVal);
        } else {
            mutableFields.put(field.getName(), field);
        }
        return retVal;
    }

    /**
     * Builds the {@link JoinedEntity}
     */
    @Override
    public JoinedEntity build() {
        // Snapshots the mutable lists and map into immutable copies for the built entity.
        return new JoinedEntity(name, immutable(fields), baseEntity, immutable(joins), nullComparesEqual, immutable(fieldsIntroduced),
                getRowLimit(), immutable(associatedNodeIds));
    }
}
