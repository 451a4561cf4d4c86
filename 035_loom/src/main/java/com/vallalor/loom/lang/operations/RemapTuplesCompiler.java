package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2019_1_4.Remap;
import com.vallalor.loom.doc.fileformat.v2019_1_4.RemapAnalysis;
import com.vallalor.loom.exceptions.frontend.NoFieldException;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityHelpers;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.logicalmodel.SystemUse;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationHelpers.RemapCompilerUtils;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Handles Remap operation where we have a values parameter and each value is a {key: new, value: [old list]} tuple.
 * <p>
 *     The remapped column is kept under its own name in a remap entity that stores the values map.
 *     A system field of use beforeRemapField holds the column as it was before the remap; it is kept
 *     only for analysis nodes and removed again otherwise.
 * </p>
 */
public class RemapTuplesCompiler extends OneInOneOutNodeCompiler<RemapTuplesCompiler.InternalStructure> {

    /**
     * Used only to compile the plain column reference; the mapping itself is passed on as values
     * in the remap entity.
     */
    private final ExpressionCompiler fedExprCompiler;
    /**
     * Data passed from the compile of fe to the compile of be. In the case of Remap, this is
     * the the remap, and it's target/column.
     */
    static class InternalStructure {
        /**
         * Name of the temporary field holding the column before the remap. It is a fresh random
         * name for plain remaps, or the name stored on the node for analysis nodes.
         */
        final String beforeRemapFieldName;
        /**
         * Null when the column was missing from the input types.
         */
        final CompiledExpression compiledExpression;
        final String fieldName;
        final boolean isAnalysisNode;
        final String nodeId;
        /**
         * Mappings with parameters already resolved, keyed by new value with its list of old
         * values.
         */
        final Map<String, List<String>> values;

        public InternalStructure(final String beforeRemapFieldName, final CompiledExpression compiledExpression,
                                 final String fieldName, final boolean isAnalysisNode, final String nodeId,
                final Map<String, List<String>> values) {
            this.beforeRemapFieldName = beforeRemapFieldName;
            this.compiledExpression = compiledExpression;
            this.fieldName = fieldName;
            this.isAnalysisNode = isAnalysisNode;
            this.nodeId = nodeId;
            this.values = values;
        }
    }

    public RemapTuplesCompiler(ExpressionCompiler fedExprCompiler) {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }


    /**
     * Remove temporary field from the logical model based on the beforeRemapFieldName
     * @param entity the entity to remove the field from
     * @param beforeRemapFieldName the name of the temporary field
     */
    private Entity removeTempFields(Entity entity, String beforeRemapFieldName) {
        // Rebuilds the entity as a calculated entity without the temporary field.
        final CalculatedEntityBuilder builder = CalculatedEntity.builder(entity);
        builder.removeField(beforeRemapFieldName);
        //Restore the associated nodeIds since we may have added more
        builder.setAssociatedNodeIds(entity.getAssociatedNodeIds());
        return builder.build();
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        OutputEndpoint outputEndpoint = OutputEndpoint.of(node.getId(), "Default");
        Remap remap = (Remap) node;
        String fieldName = remap.getColumnName().getValue(parameterScope);
        // We want to store beforeRemapFieldName in the internal structure if it's for analysis. Create one already for use.
        // Note: Make sure to get it from node if it's an analysis_node (which is a subclass) cannot just always call getBeforeRemapColumnName().
        String beforeRemapFieldName  = UUID.randomUUID().toString();
        final boolean isAnalysisNode = node instanceof RemapAnalysis;
        if (isAnalysisNode) {
             beforeRemapFieldName  = ((RemapAnalysis) node).getBeforeRemapColumnName().getValue(parameterScope);
        }
        final Map<StringParameter, List<StringParameter>> valuesInParam = remap.getValues();
        final Map<String, List<String>> values = RemapCompilerUtils.processValuesParam(valuesInParam, parameterScope);
        FieldType fieldToMapType = inputTypeEnv.getType(fieldName);
        if (fieldToMapType == null) {
            // Mappings are resolved before this check, so the error result still carries them
            // along with the before-remap name.
            errors.add(new NoFieldException(new TableauErrorCode(-1736546592), fieldName, "/columnName", remap.getId()));
            // The beforeRemapFieldName is generated inside this function. So create a blank structure with it, fieldName etc.
            return new InternalStructure(beforeRemapFieldName, null, fieldName, isAnalysisNode, remap.getId(), values);
        }
        // The column keeps its input type but is marked as introduced at this node's output. No
        // further refinement follows, because refine always returns false.
        FieldType outputFieldType = fieldToMapType.toBuilderWithLineage().setEndpointIntroduced(outputEndpoint).build();
        outputTypeEnv.overrideType(outputFieldType);

        // Compile the column field itself.
        final CompiledExpression compiledExpression = fedExprCompiler.compileExpression(LogicalField.nameToExpression(fieldName), new NodeProperty(node.getId(), "/expression"), createTypeProvider(inputTypeEnv, outputTypeEnv, outputEndpoint), ExpressionType.Scalar, errors);
        // Both the remapped column and the before-remap field are reported as changed by this
        // node, even when the temporary field is removed later.
        nodeChangeInfo.addChangedColumn(fieldName);
        nodeChangeInfo.addChangedColumn(beforeRemapFieldName);
        return new InternalStructure(beforeRemapFieldName, compiledExpression, fieldName, isAnalysisNode, remap.getId(), values);
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo, List<NodePropertyError> errors) throws LoomException {
        // No type refinement is done for tuple remaps.
        return false;
    }


    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId, InternalStructure nodeInfo) {
        return flowNodeProperties;
    }

    /**
     * Generates a logical model entity containing the remap fields -- the before and after remap versions
     * @param logicalModelInput the compiled logical model so far
     * @param internalResults data from fe compile
     * @return the logical model with the remap entity, or the input model if the field is not present
     */
    @Override
    protected LogicalModel beCompile(
            LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults) throws LoomException {

        // Get the columnToMap and its expression out of the logical model's fields.
        final Entity inputEntity = logicalModelInput.getEntity();
        // A missing column leaves the model unchanged; no remap entity is created.
        final LogicalField fieldToRemap = inputEntity.getFields().get(internalResults.fieldName);
        if (fieldToRemap == null) {
            // if someone has emptied out the inputEntity by putting a barrier in front of us
            return logicalModelInput;
        }
        // Generate a new System field with original field's expression and type info.
        SystemField beforeRemapField = null;
        // The before-remap field copies the source column's type, collation, nulls, constraints,
        // semantic role and original node and ordinal, so it describes the column exactly as it
        // was. Its field id is the temporary name.
        final CalculatedField beforeRemapCalculatedField = CalculatedField
                                           .builder()
                                           .setName(internalResults.beforeRemapFieldName)
                                           .setDatatype(fieldToRemap.getDatatype())
                                           .setCollation(fieldToRemap.getCollation())
                                           .setContainsNulls(fieldToRemap.isContainsNulls())
                                           .setConstraints(fieldToRemap.getConstraints())
                                           .setNodeId(internalResults.nodeId)
                                           .setFieldId(internalResults.beforeRemapFieldName)
                                           .setExpression(LogicalField.nameToExpression(internalResults.fieldName))
                                           .setCompiledExpression(internalResults.compiledExpression)
                                           .setLookupFields(logicalModelInput.getEntity().getFields())
                                           .setCalculationType(CalculationType.materialize)
                                           .setOriginalNodeId(fieldToRemap.getOriginalNodeId())
                                           .setOriginalOrdinal(fieldToRemap.getOriginalOrdinal())
                                           .setSemanticRole(fieldToRemap.getSemanticRole())
                                           .build();

        // Create the first level system field: beforeRemapField
        beforeRemapField = new SystemField(SystemUse.beforeRemapField,
                beforeRemapCalculatedField,
                "Field before remaps", null);

        // Generate a new field, with a custom name called the fieldname (the column in the OG document)
        // And now, add the beforeRemapField to this newly generated remapField.
        final CalculatedEntity calculatedEntity = CalculatedEntityHelpers.toCalculatedEntityBuilder(logicalModelInput.getEntity())
                                          .addField(internalResults.beforeRemapFieldName, beforeRemapField)
                                          .addAssociatedNodeId(internalResults.nodeId)
                                          .build();

        // The remap entity records the temporary field's name, the target column and the mappings.
        // It is built while the temporary field still exists.
        Entity remapEntity = RemapEntity.builder(calculatedEntity).setBeforeRemapFieldName(internalResults.beforeRemapFieldName)
                                     .setFieldName(internalResults.fieldName)
                                     .setValues(internalResults.values)
                                     .addAssociatedNodeId(internalResults.nodeId)
                                     .build();
        // Only analysis nodes keep the before-remap field. For other nodes it is dropped after the
        // remap entity is built, while the entity's associated node ids are kept.
        if (!internalResults.isAnalysisNode && beforeRemapCalculatedField != null) {
             remapEntity = removeTempFields(remapEntity, beforeRemapCalculatedField.getName());
        }

        return new LogicalModel(remapEntity);
    }
}
