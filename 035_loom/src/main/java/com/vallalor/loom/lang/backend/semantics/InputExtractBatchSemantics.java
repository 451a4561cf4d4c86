package com.vallalor.loom.lang.backend.semantics;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.runtime.MaterializationHelpers;

import java.util.HashMap;
import java.util.HashSet;

/**
 * @note This class is similar to, but differs significantly from, {@link
 *     InputExtractSemantics}. The key difference is that {@code InputExtractBatchSemantics} *always
 *     materializes* (rather than trying to reuse an existing extract entry from the
 *     cache), and always writes the newly-materialized extract under a new, randomly named table.
 */
public class InputExtractBatchSemantics extends ChainingSemantic {
    /**
     * Batch mode always materializes through this Materializer under a fresh UUID table name and
     * never looks up an existing cache entry.
     */
    private final Materializer materializer;

    public InputExtractBatchSemantics(CacheOperation cacheOperation, SemanticsTransform next) {
        super(next);
        this.materializer = new Materializer(cacheOperation);
    }

    @Override
    public LogicalModel applySemantics(
        String namespace, LogicalModel logicalModel, PrecompiledNode precompiledNode, FlowEditSession editSession) {
        // Only input nodes are rewritten. Every node, changed or not, is still handed to next so
        // the chain continues.
        if (precompiledNode.getOriginalNode().getBaseType() == NodeBaseType.input) {
            Entity incomingEntity = logicalModel.getEntity();
            PhysicalEntity physicalEntity = MaterializationHelpers.getPhysicalEntityForExtract(incomingEntity);

            // Only materialize the extract if there *is* a physical entity for extract defined.
            if (physicalEntity != null) {
                // The model is replaced only when an extract entity exists; otherwise the incoming
                // model goes on unchanged.
                logicalModel = doExtractMaterialization(logicalModel, editSession);
            }
        }

        return next.applySemantics(namespace, logicalModel, precompiledNode, editSession);
    }

    private Entity insertMaterializedExtractIntoInputEntity(Entity incomingEntity,
        Entity materializedExtractEntity, HashSet<String> fieldsToRemove) {
        // A CalculatedEntity keeps its calculations; only the physical entity inside it is
        // swapped. fieldsToRemove tells the helper which pass-through fields were left out of the
        // materialized extract.
        if (incomingEntity instanceof CalculatedEntity) {
            return MaterializationHelpers.replaceContainedPhysicalEntityWithMaterializedEntity(
                    incomingEntity, materializedExtractEntity, fieldsToRemove);
        }

        // So the entity is a PhysicalEntity as we go from input to input.
        // We convert this to a wrapped CalcualtedEntity as we are going to calculate things on this once
        // materialized.
        return wrapMaterializedPhysicalEntityInCalculatedEntity(incomingEntity, materializedExtractEntity);
    }

    /**
     * Returns a new entity with the original entity and the new materialized entity,
     * with the original one's associated items: associatedNodeIds and fields
     */
    private Entity wrapMaterializedPhysicalEntityInCalculatedEntity(Entity physicalEntityThatGotMaterialized,
        Entity materializedEntity) {
        // The builder starts from the materialized entity so reads go to the new table. Node ids
        // and fields come from the original physical entity so later references to it still
        // resolve.
        return new CalculatedEntityBuilder(materializedEntity)
            .setAssociatedNodeIds(physicalEntityThatGotMaterialized.getAssociatedNodeIds())
            .setFields(physicalEntityThatGotMaterialized.getFields())
            .build();
    }
    // Logic is similar to the materializeToCache method, except that we don't have the shortcut
    // where we reuse the whole logical model if it's already materialized.
    private LogicalModel doExtractMaterialization(LogicalModel logicalModel, FlowEditSession editSession) {
        Entity incomingEntity = logicalModel.getEntity();

        // applySemantics calls this only after finding a non-null extract entity for the same
        // incoming entity.
        PhysicalEntity physicalEntity = MaterializationHelpers.getPhysicalEntityForExtract(incomingEntity);

        // Stays empty when the incoming entity is a PhysicalEntity, so its extract keeps every
        // field.
        HashSet<String> fieldsToRemove = new HashSet<>();
        if (incomingEntity instanceof CalculatedEntity) {
            // Headache:
            // There is an optimization where all fields that are materialized are selected out.
            // The CalculatedEntity represents these as pass-through fields while the PhysicalEntity represents
            // them as an entry in the fields map.
            // We remove entries from the physicalEntity for pass through fields. Excluding fields in the
            // dependency chain of calculated fields and user filters;

            ImmutableMap<String, LogicalField> calculatedVsMap = incomingEntity.getFields();
            ImmutableMap<String, LogicalField> physicalVsMap = physicalEntity.getFields();

            if (calculatedVsMap != null && physicalVsMap != null) {
                // Remove physical fields that are pass through.
                for (String fieldName : physicalVsMap.keySet()) {
                    // Fields in the physical map but absent from the calculated map are candidates
                    // for removal. Example: physical {a, b, c}, calculated {a, x} gives candidates
                    // {b, c}.
                    if (!calculatedVsMap.containsKey(fieldName)) {
                        fieldsToRemove.add(fieldName);
                    }
                }

                // For each of the calculated fields that will be on top,
                // Keep them as we need them.
                for (LogicalField field : calculatedVsMap.values()) {
                    if (field instanceof CalculatedField) {
                        // Anything a calculation reads must stay in the extract. Continuing the
                        // example, if x reads b, the candidates shrink to {c}.
                        fieldsToRemove.removeAll(((CalculatedField) field).getCompiledExpression().getFieldDependencies());
                    }
                }

                // Ensure that the filters we keep still work
                for (UserFilter userFilter : ((CalculatedEntity) incomingEntity).getFilters()) {
                    // Filters are applied over the materialized data too, so their inputs are kept
                    // as well.
                    fieldsToRemove.removeAll(userFilter.getCompiledExpression().getFieldDependencies());
                }

                // The entity is rebuilt only when something is actually dropped; otherwise the
                // original physical entity is materialized as is.
                if (fieldsToRemove.size() > 0) {
                    HashMap<String, LogicalField> newPhysicalFieldsMap = new HashMap<>(physicalVsMap);

                    // Add everything except the pass through fields that are not in the dependency chain.
                    for (String fieldName : fieldsToRemove) {
                        newPhysicalFieldsMap.remove(fieldName);
                    }

                    physicalEntity = physicalEntity.toBuilder().setFields(newPhysicalFieldsMap)
                            .build();
                }
            }
        }

        // Defensive check: only materialize when there is a physical entity for extract.
        if (physicalEntity != null) {
            // No cache lookup happens here. Each call writes a new table, so running the same
            // input twice materializes it twice.
            LogicalModel materializedExtractModel = materializer.materializeToCacheInBatchMode(
                new LogicalModel(physicalEntity), MaterializationLevel.extractOnlyInput,
                editSession);

            Entity materializedCalculatedEntity = insertMaterializedExtractIntoInputEntity(incomingEntity,
                    materializedExtractModel.getEntity(), fieldsToRemove);

            return new LogicalModel(materializedCalculatedEntity);
        }

        return logicalModel;
    }
}
