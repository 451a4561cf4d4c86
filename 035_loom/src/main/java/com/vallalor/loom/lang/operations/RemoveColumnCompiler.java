/*
 * Compiles a node that drops one column from a flow. feCompile resolves the column name through
 * the parameter scope, checks it against the input types, removes it from the output type
 * environment and records it as changed. The name and node id travel in InternalStructure to the
 * later steps: refineNodeProperties strips the column from primary and foreign key properties, and
 * beCompile removes it from the logical model. One shared INSTANCE serves every node, because each
 * method gets its per-node data from InternalStructure rather than from compiler fields.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.RemoveColumn;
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
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Compiler for RemoveColumn node
 */
public class RemoveColumnCompiler extends OneInOneOutNodeCompiler<RemoveColumnCompiler.InternalStructure> {
    /**
     * Instance that create hands out for every RemoveColumn node; sharing it works because this
     * class adds no instance fields and keeps per-node data in InternalStructure.
     */
    private static final RemoveColumnCompiler INSTANCE = new RemoveColumnCompiler();

    public RemoveColumnCompiler() {
        super(true);
    }

    /**
     * @return Node registration for RemoveColumn
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        // Maps the RemoveColumn node class to create, so the registry can build a compiler for any
        // node of that class.
        return ImmutableMap.of(RemoveColumn.class, RemoveColumnCompiler::create);
    }

    /**
     * Create a  RemoveColumnCompiler
     *
     * @param node                      node schema definition
     * @param fedExprCompiler           federated expression compiler
     * @param connectionMetadataProvider metadata provider
     * @param displayProps              display props for this node
     * @param authentication            authentication, ignored
     * @return the compiler
     */
    public static RemoveColumnCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                              ConnectionMetadataProvider connectionMetadataProvider,
                                              DisplayProps displayProps, Optional<Authentication> authentication) {
        // The compiler is entirely static as all the relevant information is in the defn of the node.
        return INSTANCE;

    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                          TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo,
                                          List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        // Cast to our internal node structure
        RemoveColumn removeColumn = (RemoveColumn) node;
        // The column name is a parameter, so it is resolved against the current parameter scope
        // before any lookup; the same resolution runs again when the structure is built below.
        String columnName = ((RemoveColumn) node).getColumnName().getValue(parameterScope);

        // Check that the column exists in the input env first
        Map<String, FieldType> inputFieldMap = inputTypeEnv.getTypes();
        // The check runs against the input environment. When the name is absent, an error is
        // queued and compilation goes on with a structure built from the node's name and id, and
        // the output types and change info are left untouched.
        if (!inputFieldMap.containsKey(columnName)) {
            errors.add(new NoFieldException(new TableauErrorCode(1664089136), columnName, "/columnName", node.getId()));
            return new InternalStructure(node.getName(), node.getId());
        }

        InternalStructure internalStructure = new InternalStructure(removeColumn.getColumnName().getValue(parameterScope),
                removeColumn.getId());

        // Only the output environment is edited, so inputTypeEnv still holds the column and the
        // check above stays tied to what the node receives.
        outputTypeEnv.removeTypeAndMarkNotPresent(internalStructure.columnName);
        nodeChangeInfo.addChangedColumn(internalStructure.columnName);
        return internalStructure;
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure internal,
                             List<NodePropertyError> errors) throws LoomException {
        // This node needs no refinement pass: both environments are left as feCompile set them,
        // and the method always returns false.
        return false;
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId,
                                                      InternalStructure nodeInfo) {
        // Properties are keyed by node id; when the node has no entry, the flow properties are
        // returned unchanged.
        Map<String, NodeProperty> properties = flowNodeProperties.getNodeProperties().get(nodeId);
        if (properties != null) {
            // Each key property is edited only if it is present. The casts require that the entry
            // stored under each key type is of the matching class; otherwise a ClassCastException
            // is thrown.
            Optional.ofNullable(properties.get(SimpleConnectionMetadataProvider.primaryKeyType))
                    .ifPresent(e -> ((PrimaryKey) e).removeFieldName(nodeInfo.columnName));
            Optional.ofNullable(properties.get(SimpleConnectionMetadataProvider.foreignKeyPerFieldType))
                    .ifPresent(e -> ((ForeignKeyPerField) e).removeFieldName(nodeInfo.columnName));
            Optional.ofNullable(properties.get(SimpleConnectionMetadataProvider.foreignKeyPerNodeType))
                    .ifPresent(e -> ((ForeignKeyPerNode) e).removeFieldName(nodeInfo.columnName));
            // Once the column is gone, any property that now reports isEmpty is removed from the
            // map itself. This removal through values() requires the per-node map to be mutable.
            properties.values().removeIf(NodeProperty::isEmpty);
        }
        return flowNodeProperties;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
                                     InternalStructure internalResults) throws LoomException {
        // If the logical model's entity lacks the column, the input model is returned as is and no
        // transform is applied.
        if (!logicalModelInput.getEntity().getFields().containsKey(internalResults.columnName)) {
            return logicalModelInput;
        }
        // Wraps the single name in a list so the multi-column transform can be reused, passing the
        // node id along with it.
        return LogicalModelTransforms.removeColumns(logicalModelInput,
                Lists.newArrayList(internalResults.columnName),
                internalResults.nodeId);
    }

    /**
     * RemoveColumn information that we reuse between first and second phases of compile
     */
    static class InternalStructure {
        // Column we will be removing
        final String columnName;
        /**
         * Id of the removing node, passed to removeColumns in beCompile.
         */
        final String nodeId;

        /**
         * Construct InternalStructure for RemoveColumn compilation
         *
         * @param columnName column we will be removing
         * @param nodeId     id of the node
         */
        public InternalStructure(String columnName, String nodeId) {
            this.columnName = columnName;
            this.nodeId = nodeId;
        }
    }
}
