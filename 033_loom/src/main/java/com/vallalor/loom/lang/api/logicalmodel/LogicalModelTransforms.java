/*
 * Derives new logical models from existing ones. Each operation converts the model's entity into a
 * calculated-entity builder, adds or removes fields, records the responsible node id and wraps the
 * built entity in a new LogicalModel. A rename is a removal of the old names followed by additions
 * under the new names.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class LogicalModelTransforms {
    public static LogicalModel addColumn(LogicalModel model, String fieldName, LogicalField newField, String nodeId) {
        return addColumn(model, fieldName, newField, nodeId, false /*separateEntity*/);
    }

    public static LogicalModel addColumn(LogicalModel model, String fieldName, LogicalField newField, String nodeId,
                                         boolean separateEntity) {
        // separateEntity selects the isolated conversion helper instead of the default one; the
        // four-argument overload passes false.
        CalculatedEntityBuilder entityBuilder = separateEntity
                ? CalculatedEntityHelpers.toIsolatedCalculatedEntityBuilder(model.getEntity())
                : CalculatedEntityHelpers.toCalculatedEntityBuilder(model.getEntity());
        CalculatedEntity newEntity = entityBuilder.addField(fieldName, newField).addAssociatedNodeId(nodeId).build();
        return new LogicalModel(newEntity);
    }

    /**
     * All old names are removed before any new field is added, so a swap such as A->B and B->A
     * ends with both new fields instead of deleting one that was just added; each new field is
     * added under its own getName, not under the map key.
     */
    public static LogicalModel renameColumns(LogicalModel model, HashMap<String, LogicalField> renames, String nodeId) {
        List<String> originalFieldNames = renames.keySet().stream().collect(Collectors.toList());
        LogicalModel modelWithRemovedFields = removeColumns(model, originalFieldNames, nodeId);
        LogicalModel modelWithAddedFields = addColumns(modelWithRemovedFields, renames, nodeId);
        return modelWithAddedFields;
    }

    public static LogicalModel renameColumn(LogicalModel model, String fieldName,
                                            LogicalField newField, String nodeId) {
        CalculatedEntity newEntity = CalculatedEntityHelpers.toCalculatedEntityBuilder(model.getEntity())
                .removeField(fieldName)
                .addField(newField.getName(), newField)
                .addAssociatedNodeId(nodeId)
                .build();
        return new LogicalModel(newEntity);
    }

    public static LogicalModel removeColumns(LogicalModel model, List<String> fieldNames, String nodeId) {
        CalculatedEntityBuilder builder = CalculatedEntityHelpers
                .toCalculatedEntityBuilder(model.getEntity());
        CalculatedEntity newEntity;
        builder.addAssociatedNodeId(nodeId);
        for (String field : fieldNames) {
            builder.removeField(field);
        }
        newEntity = builder.build();
        return new LogicalModel(newEntity);
    }

    public static LogicalModel addColumns(LogicalModel model, HashMap<String, LogicalField> renames, String nodeId) {
        LogicalField newField;
        String newFieldName;
        // HashMap keys come in hash order, so fields are added in no fixed order; each call
        // rebuilds the entity and records nodeId again.
        for (String fieldName : renames.keySet()) {
            newField = renames.get(fieldName);
            newFieldName = newField.getName();
            model = addColumn(model, newFieldName, newField, nodeId);
        }
        return model;
    }

}
