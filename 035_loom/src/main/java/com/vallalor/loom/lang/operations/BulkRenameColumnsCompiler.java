/*
 * Compiles a bulk-rename node in two passes. The front-end pass picks the input columns the node's
 * selection matches and derives each new name from the node's operation. It compiles a plain
 * reference to each source column and swaps the old column types for renamed ones in the output
 * type environment, recording an error for each name clash. An InternalStructure carries these
 * results to the back-end pass, which builds one materialized calculated field per rename and
 * hands them to a logical-model rename transform. A node missing its selection or its operation
 * counts as blank and leaves both the types and the model as they came in.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumns;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection.BulkRenameColumnsSelection;
import com.vallalor.loom.exceptions.frontend.DuplicateColumnNameForBulkRenameColumns;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelTransforms;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationHelpers.OpenOperationTypeProvider;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * A compiler for BulkRenameColumns nodes converting them to a calculated columns
 * operation.
 *
 */
@Immutable
public class BulkRenameColumnsCompiler extends OneInOneOutNodeCompiler<BulkRenameColumnsCompiler.InternalStructure> {
    /**
     * Handed to generateRenamedColumns so each source column reference is compiled during the
     * front-end pass.
     */
    private final ExpressionCompiler fedExprCompiler;

    /**
     * Front-end results read by beCompile; for a blank node both maps are empty and isBlankNode
     * makes beCompile return before reading them.
     */
    static class InternalStructure {
        /**
         * Keyed by the new column name, not the source name, so beCompile looks entries up with
         * the values of renamedColumns.
         */
        final Map<String, CompiledExpression> renamedColumnsCompiledExpressions;

        /**
         * Source column name to derived new name, holding only selected columns whose derived name
         * differs from the old one.
         */
        final Map<String, String> renamedColumns;
        final String nodeId;
        final boolean isBlankNode;

        public InternalStructure(String nodeId, boolean isBlankNode, Map<String, String> renamedColumns,
                Map<String, CompiledExpression> renamedColumnsCompiledExpressions) {
            this.renamedColumnsCompiledExpressions = renamedColumnsCompiledExpressions;
            this.renamedColumns = renamedColumns;
            this.nodeId = nodeId;
            this.isBlankNode = isBlankNode;
        }
    }

    /**
     * The instance holds only the expression compiler; all per-node data is returned in an
     * InternalStructure instead of being stored on the compiler.
     */
    public BulkRenameColumnsCompiler(ExpressionCompiler fedExprCompiler) {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Maps the BulkRenameColumns document node class to create, so the operation registry builds
     * this compiler for those nodes.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(BulkRenameColumns.class, BulkRenameColumnsCompiler::create);
    }

    /**
     * Only fedExprCompiler is used; the node, metadata provider, display properties and
     * authentication arguments are ignored here.
     */
    public static BulkRenameColumnsCompiler create(
            Node node, ExpressionCompiler fedExprCompiler, ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps, Optional<Authentication> authentication) {
        // Each call builds its own instance with the expression compiler it passes.
        return new BulkRenameColumnsCompiler(fedExprCompiler);
    }

    /**
     * A node counts as blank if either part is missing, e.g. a selection with a null operation is
     * blank.
     */
    public static boolean isBlankBulkRenameNode(BulkRenameColumns node) {
        return node.getColumnsSelection() == null || node.getColumnsOperation() == null;
    }

    @Override
    protected InternalStructure feCompile(
            ParameterScope parameterScope, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        // Initialize internal structure
        BulkRenameColumns bulkRenameColumns = (BulkRenameColumns) node;
        // Returning early keeps the steps below from dereferencing a null selection or operation.
        boolean isBlankNode = isBlankBulkRenameNode(bulkRenameColumns);
        if (isBlankNode) {
            return new InternalStructure(node.getId(), isBlankNode, ImmutableMap.of(), ImmutableMap.of());
        }

        // Generate renamed columns
        BulkRenameColumnsSelection columnSelection = bulkRenameColumns.getColumnsSelection();
        // Yields the input columns the selection rule matches, minus exemptions, e.g. prefix
        // "raw_" over {raw_a, raw_b, c} gives {raw_a, raw_b}.
        Set<String> affectedColumnsNames = BulkRenameColumnsUtils.getAffectedColumns(inputTypeEnv, columnSelection);
        HashMap<String, String> resultColumnNames = new HashMap<>();
        for (String affectedColumnName : affectedColumnsNames) {
            String newColumnName =
                BulkRenameColumnsUtils.getNewColumnName(affectedColumnName, bulkRenameColumns.getColumnsOperation());
            // Names the operation leaves unchanged are dropped, e.g. add-prefix with a blank
            // prefix returns the same name, so that column is not rewritten at all.
            if (!affectedColumnName.equals(newColumnName)) {
                resultColumnNames.put(affectedColumnName, newColumnName);
            }
        }
        OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
        // Built over both type environments for this node's default output, and used when the
        // source column references are compiled.
        OpenOperationTypeProvider envTypeProvider = new OpenOperationTypeProvider(endpoint, inputTypeEnv, outputTypeEnv);

        // Compiled expressions and field types of the renamed columns
        Map<String, CompiledExpression> renamedColumnsCompiledExpression = new HashMap<>();
        // Fills renamedColumnsCompiledExpression as a side effect and returns source name to new
        // FieldType; blank new names are reported and skipped there, so this map can be smaller
        // than resultColumnNames.
        Map<String, FieldType> newFieldTypes =
            BulkRenameColumnsUtils.generateRenamedColumns(
                resultColumnNames, envTypeProvider, node.getId(), this.fedExprCompiler, renamedColumnsCompiledExpression,
                errors);

        // Every old name is removed before any new one is added, so chained renames in one node
        // such as A to B and B to C do not trip the duplicate check on B.
        for (Map.Entry<String, FieldType> newFieldTypeEntry : newFieldTypes.entrySet()) {
            outputTypeEnv.removeTypeAndMarkNotPresent(newFieldTypeEntry.getKey());
        }
        for (Map.Entry<String, FieldType> newFieldTypeEntry : newFieldTypes.entrySet()) {
            // A new name still present, whether an unselected column or one added earlier in this
            // loop, is reported as a duplicate and its type is not added; e.g. A to X and B to X
            // adds X once and reports the other.
            if (outputTypeEnv.getTypes().containsKey(newFieldTypeEntry.getValue().name)) {
                DuplicateColumnNameForBulkRenameColumns error =
                    new DuplicateColumnNameForBulkRenameColumns(new TableauErrorCode(642722676),
                            "BulkRenameColumns", newFieldTypeEntry.getValue().name);
                errors.add(error);
            } else {
                outputTypeEnv.addNewType(newFieldTypeEntry.getValue());
                // Both the old and the new name are recorded as changed columns for this node.
                nodeChangeInfo.addChangedColumn(newFieldTypeEntry.getKey());
                nodeChangeInfo.addChangedColumn(newFieldTypeEntry.getValue().name);
            }
        }

        // The blank flag is false here because blank nodes returned above.
        return new InternalStructure(node.getId(), false, resultColumnNames, renamedColumnsCompiledExpression);
    }

    @Override
    protected boolean refine(
            TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo,
            List<NodePropertyError> errors) throws LoomException {
        // Returns false unconditionally, touching neither type environment nor the error list.
        return false;
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId, InternalStructure nodeInfo) {
        // Hands back the properties unchanged.
        return flowNodeProperties;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults)
            throws LoomException {
        LogicalModel currLogicalModel = logicalModelInput;
        // A blank node passes the logical model through unchanged.
        if (internalResults.isBlankNode) {
            return currLogicalModel;
        }

        /**
         * Create logical fields to rename columns
         */
        HashMap<String, LogicalField> renamedColumns = new HashMap<>();
        for (Map.Entry<String, String> renamedColumn : internalResults.renamedColumns.entrySet()) {
            // The input field supplies the lineage copied onto the new field: original node id,
            // original ordinal, semantic role and error flag.
            LogicalField inputField = logicalModelInput.getEntity().getFields().get(renamedColumn.getKey());

            /**
             * Get the new column name with expected types
             */
            FieldType outputFieldType = outputTypeEnv.getType(renamedColumn.getValue());
            // Looked up by the new name, because the front end keyed compiled expressions that
            // way.
            CompiledExpression renamedColumnExpression =
                internalResults.renamedColumnsCompiledExpressions.get(renamedColumn.getValue());
            TypeRestrictions typeRestrictions = renamedColumnExpression.getType();
            // The datatype string comes from coercing the compiled expression's type restrictions
            // to a basic type.
            String dataType = typeRestrictions.coerceToBasicType().loomTypeStr;
            // Each rename becomes a materialized calculated field whose expression references the
            // old column name, and whose field id comes from the output type, which
            // generateRenamedColumns copied from the input type.
            LogicalField logicalField = CalculatedField.builder()
                    .setContainsNulls(true)
                    .setCalculationType(CalculationType.materialize)
                    .setCompiledExpression(renamedColumnExpression)
                    .setDatatype(dataType)
                    .setExpression(LogicalField.nameToExpression(renamedColumn.getKey()))
                    .setFieldId(outputFieldType.fieldId)
                    .setLookupFields(logicalModelInput.getEntity().getFields())
                    .setName(renamedColumn.getValue())
                    .setNodeId(internalResults.nodeId)
                    .setOriginalNodeId(inputField.getOriginalNodeId())
                    .setOriginalOrdinal(inputField.getOriginalOrdinal())
                    .setSemanticRole(inputField.getSemanticRole())
                    .setErrorField(inputField.isErrorField())
                    .build();
            // Keyed by source name, giving the rename transform each old column and its
            // replacement field.
            renamedColumns.put(renamedColumn.getKey(), logicalField);
        }

        // Rename columns in lm
        currLogicalModel =
            LogicalModelTransforms.renameColumns(currLogicalModel, renamedColumns, internalResults.nodeId);
        return currLogicalModel;
    }
}
