/*
 * Compiles a node that drops a list of columns from a flow. feCompile resolves each listed name
 * through the parameter scope and reports every name that is missing from the input types. Each
 * name that is present is removed from the output types, recorded as changed and kept in
 * InternalStructure with the node id. refineNodeProperties strips the kept names from primary and
 * foreign key properties. beCompile removes them from the logical model unless none of them are
 * there. A single shared INSTANCE serves all nodes, since per-node data lives only in
 * InternalStructure.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.RemoveColumns;
import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerField;
import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerNode;
import com.vallalor.loom.doc.fileformat.v2019_1_3.PrimaryKey;
import com.vallalor.loom.exceptions.frontend.NoFieldException;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelTransforms;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Compiler for RemoveColumns node
 */
public class RemoveColumnsCompiler extends OneInOneOutNodeCompiler<RemoveColumnsCompiler.InternalStructure> {
    /**
     * Package-visible shared instance returned by create for each RemoveColumns node; this class
     * holds no per-node fields.
     */
    static final RemoveColumnsCompiler INSTANCE = new RemoveColumnsCompiler();

    public RemoveColumnsCompiler() {
        super(true);
    }

    /**
     * @return Node registration for RemoveColumns
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        // Registers create as the factory for the RemoveColumns node class.
        return ImmutableMap.of(RemoveColumns.class, RemoveColumnsCompiler::create);
    }

    /**
     * Create a  RemoveColumnsCompiler
     *
     * @param node                      node schema definition
     * @param fedExprCompiler           federated expression compiler
     * @param connectionMetadataProvider metadata provider
     * @param displayProps              display props for this node
     * @param authentication            authentication, ignored
     * @return the compiler
     */
    public static RemoveColumnsCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                               ConnectionMetadataProvider connectionMetadataProvider,
                                               DisplayProps displayProps, Optional<Authentication> authentication) {
        // The compiler is entirely static as all the relevant information is in the definition
        return INSTANCE;
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                          TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo,
                                          List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        // Cast to our internal node structure
        RemoveColumns removeColumns = (RemoveColumns) node;
        // Collects only the names that pass the input check; this list, not the node's raw list,
        // drives the property and logical model steps.
        List<String> parameterScopedColumnNames = new ArrayList<>();
        Map<String, FieldType> inputFieldMap = inputTypeEnv.getTypes();
        // Each name is resolved separately, so one missing column produces its own error without
        // stopping the others. For example, with [a, x, b] and an input of {a, b}, x is reported
        // and the list becomes [a, b].
        for (StringParameter param : removeColumns.getColumnNames()) {
            String paramValue = param.getValue(parameterScope);
            // The check uses the unchanged input map. A name listed twice therefore passes both
            // times and appears twice in the list.
            if (!inputFieldMap.containsKey(paramValue)) {
                errors.add(new NoFieldException(new TableauErrorCode(-1120966879), paramValue, "/columnName",
                        node.getId()));
            } else {
                parameterScopedColumnNames.add(paramValue);
                // The column is removed from the output environment as soon as it passes the
                // check, while inputTypeEnv keeps it.
                outputTypeEnv.removeTypeAndMarkNotPresent(paramValue);
                nodeChangeInfo.addChangedColumn(paramValue);
            }
        }

        // Package up the removed columns into a structure for later use.
        return new InternalStructure(parameterScopedColumnNames, removeColumns.getId());
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure internal,
                             List<NodePropertyError> errors) throws LoomException {
        // No refinement is needed; the environments are left as feCompile set them, and the method
        // always returns false.
        return false;
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId,
                                                      InternalStructure nodeInfo) {
        // When the node id has no properties entry, the flow properties pass through unchanged.
        Map<String, NodeProperty> properties = flowNodeProperties.getNodeProperties().get(nodeId);
        if (properties != null) {
            // Each present key property has all kept names removed in one call. The cast requires
            // that the entry is of the class matching its key type, otherwise a ClassCastException
            // is thrown.
            Optional.ofNullable(properties.get(SimpleConnectionMetadataProvider.primaryKeyType))
                    .ifPresent(e -> ((PrimaryKey) e).removeFieldNames(nodeInfo.columnNames));
            Optional.ofNullable(properties.get(SimpleConnectionMetadataProvider.foreignKeyPerFieldType))
                    .ifPresent(e -> ((ForeignKeyPerField) e).removeFieldNames(nodeInfo.columnNames));
            Optional.ofNullable(properties.get(SimpleConnectionMetadataProvider.foreignKeyPerNodeType))
                    .ifPresent(e -> ((ForeignKeyPerNode) e).removeFieldNames(nodeInfo.columnNames));
            // Drops any property that now reports isEmpty; this requires the per-node map to be
            // mutable.
            properties.values().removeIf(NodeProperty::isEmpty);
        }
        return flowNodeProperties;
    }


    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
                                     InternalStructure internalResults) throws LoomException {
        // Leave the model untouched when none of the columns are present in it.
        boolean allColumnsMissing = true;
        // Stops at the first column still present in the entity. An empty list leaves the flag
        // true, so the input model is returned unchanged.
        for (String columnName : internalResults.columnNames) {
            if (logicalModelInput.getEntity().getFields().containsKey(columnName)) {
                allColumnsMissing = false;
                break;
            }

        }
        // The model is skipped only when every name is absent; if even one is present, the whole
        // list goes to the transform. For example, with [a, b] and an entity holding only b,
        // removeColumns receives [a, b].
        if (allColumnsMissing) {
            return logicalModelInput;
        }
        return LogicalModelTransforms.removeColumns(logicalModelInput,
                internalResults.columnNames,
                internalResults.nodeId);
    }

    /**
     * RemoveColumns information that we reuse between first and second phases of compile
     */
    static class InternalStructure {
        // Columns to remove
        final List<String> columnNames;
        /**
         * Id of this node, handed to removeColumns with the column list.
         */
        final String nodeId;

        /**
         * Construct InternalStructure for RemoveColumns compilation
         *
         * @param columnNames columns we will be removing
         * @param nodeId      id of the node
         */
        public InternalStructure(List<String> columnNames, String nodeId) {
            this.columnNames = columnNames;
            this.nodeId = nodeId;
        }
    }
}
