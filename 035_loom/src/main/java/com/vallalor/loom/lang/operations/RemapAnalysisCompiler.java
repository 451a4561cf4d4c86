/*
 * Compiles a RemapAnalysis node on top of RemapCompiler and adds a system field that keeps a
 * column's pre-remap state. feCompile resolves the remapped and before-remap column names, marks
 * both as changed and delegates to the inherited doFeCompile. beCompile then takes the resulting
 * InternalStructure, asks the inherited generateEntityWithRemappedField for the remapped entity
 * and appends the extra field to it.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2019_1_4.RemapAnalysis;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.logicalmodel.SystemUse;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;

import java.nio.file.Path;
import java.util.List;

/**
 * Compiler for RemapAnalysis nodes.
 */
public class RemapAnalysisCompiler extends RemapCompiler {

    public RemapAnalysisCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    @Override
    protected RemapCompiler.InternalStructure feCompile(
            ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo,
            List<NodePropertyError> errors,
            Node node,
            Path docPath) throws LoomException {
        // Both names are resolved against the parameter scope, and both are marked as changed, so
        // the new before-remap column is reported as well as the remapped one.
        RemapAnalysis remap = (RemapAnalysis)node;
        String columnName = remap.getColumnName().getValue(parameterScope);
        String beforeRemapColumnName = remap.getBeforeRemapColumnName().getValue(parameterScope);
        nodeChangeInfo.addChangedColumn(columnName);
        nodeChangeInfo.addChangedColumn(beforeRemapColumnName);
        // The before-remap name is handed to doFeCompile together with the node.
        return doFeCompile(parameterScope, inputTypeEnv, outputTypeEnv, errors, node, beforeRemapColumnName);
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput,
                                     TypeEnvironment outputTypeEnv,
                                     RemapCompiler.InternalStructure internalResults) throws LoomException {
        // The field is looked up in the input entity by the column name recorded in the front-end
        // result, before any remap is applied.
        Entity inputEntity = logicalModelInput.getEntity();
        LogicalField fieldToRemap = inputEntity.getFields().get(internalResults.columnName);

        // If the input has no such field, the model is returned unchanged, with neither the remap
        // nor the before-remap field applied.
        if (fieldToRemap != null) {
            // The new field copies collation, constraints, nullability, datatype and the original
            // node id and ordinal from the input field. Its expression refers to that field by
            // name, and both its id and its name are the before-remap column name.
            CalculatedField
                    beforeRemapCalculatedField = CalculatedField.builder()
                                                 .setCalculationType(CalculationType.materialize)
                                                 .setCollation(fieldToRemap.getCollation())
                                                 .setCompiledExpression(internalResults.compiledField)
                                                 .setConstraints(fieldToRemap.getConstraints())
                                                 .setContainsNulls(fieldToRemap.isContainsNulls())
                                                 .setDatatype(fieldToRemap.getDatatype())
                                                 .setExpression(LogicalField.nameToExpression(fieldToRemap.getName()))
                                                 .setFieldId(internalResults.beforeRemapColumnName)
                                                 .setLookupFields(logicalModelInput.getEntity().getFields())
                                                 .setName(internalResults.beforeRemapColumnName)
                                                 .setNodeId(internalResults.nodeId)
                                                 .setOriginalNodeId(fieldToRemap.getOriginalNodeId())
                                                 .setOriginalOrdinal(fieldToRemap.getOriginalOrdinal())
                                                 .build();
            // The calculated field is wrapped as a system field tagged beforeRemapField, with a
            // fixed description and a null final argument.
            SystemField beforeRemapField = new SystemField(SystemUse.beforeRemapField,
                                                           beforeRemapCalculatedField,
                                                           "Field before remaps",
                                                           null);
            // The remapped entity is built first and the before-remap field is then added to a
            // copy of it, keyed by the system field's own name.
            CalculatedEntity entity = generateEntityWithRemappedField(logicalModelInput, outputTypeEnv, internalResults);
            entity = entity.toBuilder().addField(beforeRemapField.getName(), beforeRemapField).build();
            return new LogicalModel(entity);
        } else {
            return logicalModelInput;
        }
    }
}
