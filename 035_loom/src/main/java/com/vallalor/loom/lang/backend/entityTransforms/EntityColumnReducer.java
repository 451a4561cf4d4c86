/*
 * Prunes entity fields that nothing reads, using two passes over the same entity tree.
 * ReduceColumn first walks the tree with an EntityColumnsCollector to gather every column name in
 * use. It then walks the tree again with a reducer built on that set. Each on* handler rebuilds
 * its entity with only the fields whose referenced names all appear in the set. A remap entity
 * whose target field is unused is dropped, and its input entity is reduced in its place.
 */
package com.vallalor.loom.lang.backend.entityTransforms;

import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntityBuilder;
import com.vallalor.loom.lang.api.utils.EntityListenerBase;
import com.vallalor.loom.lang.api.utils.EntityWalker;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Removes unused columns from entities
 * */
public class EntityColumnReducer extends EntityListenerBase{

    /**
     * Names gathered by the collector, only read here. A field survives only if everything it
     * references is in this set.
     */
    private final Set<String> columnsUsed;

    public static Entity ReduceColumn(Entity entity) {
        EntityColumnsCollector entityColumnsCollector = new EntityColumnsCollector();
        // The collector keeps adding to its set throughout this walk, so the set is read only
        // after the walk returns, once it is complete.
        EntityWalker.walkEntity(entity, entityColumnsCollector, true);

        EntityColumnReducer entityColumnReducer = new EntityColumnReducer(entityColumnsCollector.getColumnsUsed());
        return EntityWalker.walkEntity(entity, entityColumnReducer);
    }

    public EntityColumnReducer(Set<String> columnsUsed) {
        this.columnsUsed = columnsUsed;
    }

    /**
     * Returns the names a field depends on. A calculated, non-error field yields its expression's
     * dependencies, and any other field yields its own name. A null field yields an empty set,
     * which containsAll treats as satisfied, so that entry is kept.
     */
    private Set<String> getReferencedFields(LogicalField field) {
        Set<String> ret = new HashSet<>();
        if (field == null) {
            return ret;
        }

        if (field instanceof CalculatedField && !field.isErrorField()) {
            ret.addAll(((CalculatedField) field).getCompiledExpression().getFieldDependencies());
        } else {
            ret.add(field.getName());
        }

        return ret;
    }

    /**
     * Example: with the used set {price, qty, id}, a calculated field total over price and qty is
     * kept, a plain field id is kept, and a plain field note is dropped.
     */
    private Map<String, LogicalField> getReducedFields(Entity entity) {
        return entity
                .getFields()
                .entrySet()
                .stream()
                .filter(f -> columnsUsed.containsAll(getReferencedFields(f.getValue())))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Override
    public Entity onCalculatedEntity(CalculatedEntity calculatedEntity) {
        return calculatedEntity.toBuilder()
                .setFields(getReducedFields(calculatedEntity))
                .build();
    }

    @Override
    public Entity onMaterializedEntity(MaterializedEntity materializedEntity) {
        return materializedEntity.toBuilder()
                .setFields(getReducedFields(materializedEntity))
                .build();
    }

    @Override
    public Entity onPhysicalEntity(PhysicalEntity physicalEntity) {
        return physicalEntity.toBuilder()
                .setFields(getReducedFields(physicalEntity))
                .build();
    }

    @Override
    public Entity onUnpivotEntity(UnpivotEntity unpivotEntity) {
        return unpivotEntity.toBuilder()
                .setFields(getReducedFields(unpivotEntity))
                .build();
    }

    @Override
    public Entity onUnionEntity(UnionEntity unionEntity) {
        return unionEntity.toBuilder()
                .setFields(getReducedFields(unionEntity))
                .build();
    }

    @Override
    public Entity onRemapEntity(RemapEntity remapEntity) {
        // If the remapped field is used, keep the remap entity
        // otherwise, reduce the input entity
        var retVal =
                this.columnsUsed.contains(remapEntity.getFieldName()) ?
                        remapEntity :
                        remapEntity.getInputEntity();

        // Whichever entity was chosen is pruned the same way as the others, so an unused remap
        // comes back as its input entity with reduced fields.
        return retVal.toBuilder()
                .setFields(getReducedFields(retVal))
                .build();
    }
}
