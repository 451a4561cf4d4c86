/*
 * Swaps materialized entities in an entity tree for replacements looked up by hash, and strips
 * high-watermark columns that a replacement no longer carries. shouldContinue returns false for
 * any materialized entity that has a replacement, and onMaterializedEntity performs the swap. When
 * the two entities name different high-watermark columns, onMaterializedEntity also records the
 * materialized one. That record, hwmsToRemove, is shared state across the walk. Once it exists,
 * each calculated, pivot, unpivot, joined, union, remap, external and entity-generating entity
 * handled later is rebuilt without those field names. Before any mismatch, every handler returns
 * its entity unchanged.
 */
package com.vallalor.loom.lang.backend.entityTransforms;

import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntity;
import com.vallalor.loom.lang.api.utils.EntityListenerBase;
import com.vallalor.loom.lang.api.utils.SystemUseUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MaterializedEntityReplacer extends EntityListenerBase {

    /**
     * Keyed by materialized entity hash; a hit means that entity is returned as the mapped entity
     * instead.
     */
    private final Map<String, Entity> replacementMap;

    /**
     * Stays null until the first high-watermark mismatch and is never cleared afterwards, so its
     * names are removed from every entity handled later in the walk.
     */
    private Set<String> hwmsToRemove = null;

    public MaterializedEntityReplacer(Map<String, Entity> replacementMap) {
        this.replacementMap = replacementMap;
    }

    public boolean shouldContinue(Entity entity) {
        // if we are in a materialized entity and
        // it is being replaced, do not continue visiting
        var isMatch = entity instanceof MaterializedEntity me
                && replacementMap.containsKey(me.getHash());

        // Only materialized entities with a replacement return false; every other entity
        // continues.
        return !isMatch;
    }

    @Override
    public Entity onCalculatedEntity(CalculatedEntity calculatedEntity) {
        if (hwmsToRemove == null) {
            return calculatedEntity;
        }

        var builder = calculatedEntity.toBuilder();
        for (String hwmToRemove : hwmsToRemove) {
            // Calculated entities drop each name through the builder's removeField rather than by
            // editing the field map directly.
            builder.removeField(hwmToRemove);
        }
        return builder.build();
    }

    @Override
    public Entity onUnpivotEntity(UnpivotEntity unpivotEntity) {
        if (hwmsToRemove == null) {
            return unpivotEntity;
        }

        var builder = unpivotEntity.toBuilder();
        for (String hwmToRemove : hwmsToRemove) {
            // Both the field map and the output field list are trimmed, so the name is removed
            // from both.
            builder.getFields().remove(hwmToRemove);
            builder.removeOutputField(hwmToRemove);
        }
        return builder.build();
    }

    @Override
    public Entity onPivotEntity(PivotEntity pivotEntity) {
        if (hwmsToRemove == null) {
            return pivotEntity;
        }

        var builder = pivotEntity.toBuilder();
        for (String hwmToRemove : hwmsToRemove) {
            builder.getFields().remove(hwmToRemove);
            // Same double removal as for unpivot entities.
            builder.removeOutputField(hwmToRemove);
        }
        return builder.build();
    }

    @Override
    public Entity onJoinedEntity(JoinedEntity joinedEntity) {
        if (hwmsToRemove == null) {
            return joinedEntity;
        }

        var builder = joinedEntity.toBuilder();
        for (String hwmToRemove : hwmsToRemove) {
            // Joined entities lose the name only from their field map, with no output field list
            // to trim.
            builder.getFields().remove(hwmToRemove);
        }
        return builder.build();
    }

    @Override
    public Entity onUnionEntity(UnionEntity unionEntity) {
        if (hwmsToRemove == null) {
            return unionEntity;
        }

        var builder = unionEntity.toBuilder();
        for (String hwmToRemove : hwmsToRemove) {
            builder.getFields().remove(hwmToRemove);
            // Union entities also lose the name from both the field map and the output field list.
            builder.removeOutputField(hwmToRemove);
        }
        return builder.build();
    }

    @Override
    public Entity onRemapEntity(RemapEntity remapEntity) {
        if (hwmsToRemove == null) {
            return remapEntity;
        }

        var builder = remapEntity.toBuilder();
        for (String hwmToRemove : hwmsToRemove) {
            // Remap entities lose the name only from their field map.
            builder.getFields().remove(hwmToRemove);
        }
        return builder.build();
    }

    @Override
    public Entity onExternalEntity(ExternalEntity externalEntity) {
        if (hwmsToRemove == null) {
            return externalEntity;
        }
        var builder = externalEntity.toBuilder();
        for (String hwmToRemove : hwmsToRemove) {
            // Only names present in the field map are removed.
            if (builder.getFields().containsKey(hwmToRemove)) {
                builder.getFields().remove(hwmToRemove);
            }
        }
        return builder.build();
    }

    @Override
    public Entity onEntityGeneratingEntity(EntityGeneratingEntity entityGeneratingEntity) {
        if (hwmsToRemove == null) {
            return entityGeneratingEntity;
        }
        var builder = entityGeneratingEntity.toBuilder();
        for (String hwmToRemove : hwmsToRemove) {
            // Same membership check as for external entities.
            if (builder.getFields().containsKey(hwmToRemove)) {
                builder.getFields().remove(hwmToRemove);
            }
        }
        return builder.build();
    }

    @Override
    public Entity onMaterializedEntity(MaterializedEntity materializedEntity) {
        // getOrDefault returns this same object only when the hash has no entry, so the identity
        // comparison below detects a replacement.
        var retVal = replacementMap.getOrDefault(materializedEntity.getHash(), materializedEntity);
        if (retVal != materializedEntity) {
            // in this block the retVal has replaced the materialized entity
            var hwmAfterMaterialization = SystemUseUtils.findHighWaterMarkColumnName(materializedEntity);
            var hwmBeforeMaterialization = SystemUseUtils.findHighWaterMarkColumnName(retVal);
            // A null high-watermark name on the replacement counts as a mismatch, because
            // equals(null) is false. Example: if the materialized entity has high watermark X and
            // the replacement has none, X is added. If both have X, nothing is added, and if the
            // materialized entity has none, nothing is added.
            if (hwmAfterMaterialization != null && !hwmAfterMaterialization.equals(hwmBeforeMaterialization)) {
                // the materialization has an hwm that the replacement does not have,
                // so mark it for removal upwards
                if (hwmsToRemove == null) {
                    hwmsToRemove = new HashSet<>();
                }
                this.hwmsToRemove.add(hwmAfterMaterialization);
            }
        }
        // Returns the replacement, or the original entity when its hash has no entry.
        return retVal;
    }

}
