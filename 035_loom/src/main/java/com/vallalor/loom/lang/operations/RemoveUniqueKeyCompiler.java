/*
 * Compiles a node that clears a flow's unique key while leaving its columns and types in place.
 * feCompile resolves the requested column names into a set, reports each one missing from the
 * input types, and records every requested name as changed. refineNodeProperties then stores an
 * empty PrimaryKey under the node's id, creating the node's property map if it has none. beCompile
 * passes the logical model through untouched. One shared INSTANCE serves all nodes.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.future.RemoveUniqueKey;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2019_1_3.PrimaryKey;
import com.vallalor.loom.exceptions.frontend.NoFieldException;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Compiler for RemoveUniqueKey node
 */
public class RemoveUniqueKeyCompiler extends OneInOneOutNodeCompiler<RemoveUniqueKeyCompiler.InternalStructure> {
    /**
     * Shared instance that create returns for every RemoveUniqueKey node; the class keeps no
     * per-node fields.
     */
    static final RemoveUniqueKeyCompiler INSTANCE = new RemoveUniqueKeyCompiler();

    public RemoveUniqueKeyCompiler() {
        super(true);
    }

    /**
     * @return Node registration for RemoveUniqueKey
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(RemoveUniqueKey.class, RemoveUniqueKeyCompiler::create);
    }

    /**
     * Create a  RemoveUniqueKeyCompiler
     *
     * @param node                      node schema definition
     * @param fedExprCompiler           federated expression compiler
     * @param connectionMetadataProvider metadata provider
     * @param displayProps              display props for this node
     * @param authentication            authentication, ignored
     * @return the compiler
     */
    public static RemoveUniqueKeyCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                                 ConnectionMetadataProvider connectionMetadataProvider,
                                                 DisplayProps displayProps, Optional<Authentication> authentication) {
        // The compiler is entirely static as all the relevant information is in the definition
        return INSTANCE;
    }

    /**
     * Resolves each parameter in the current scope into a HashSet, so duplicates collapse. For
     * example, [a, a, b] yields {a, b}, in unspecified order.
     */
    private Set<String> getRemoveUniqueKeyColumnSet(List<StringParameter> columnNames, ParameterScope parameterScope)
            throws LoomException {
        Set<String> removeUniqueKeySet = new HashSet<>();
        for (StringParameter param : columnNames) {
            removeUniqueKeySet.add(param.getValue(parameterScope));
        }
        return removeUniqueKeySet;
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                          TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo,
                                          List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {

        // Cast to our internal node structure
        RemoveUniqueKey removeUniqueKeyNode = (RemoveUniqueKey) node;
        List<String> modifiedColumns = new ArrayList<>();
        Map<String, FieldType> inputFieldMap = inputTypeEnv.getTypes();
        // Because the names come from a set, modifiedColumns follows hash order rather than the
        // order of the node's list.
        Set<String> removeUniqueKeySet = getRemoveUniqueKeyColumnSet(removeUniqueKeyNode.getColumnNames(),
                                                                     parameterScope);

        for (String modifiedColumn : removeUniqueKeySet) {
            // Unlike the column-removal compilers, a missing name is reported but not skipped, so
            // it is still added to the list and marked changed.
            if (!inputFieldMap.containsKey(modifiedColumn)) {
                errors.add(new NoFieldException(new TableauErrorCode(902575192), modifiedColumn,
                        "/columnName", node.getId()));
            }
            modifiedColumns.add(modifiedColumn);
            nodeChangeInfo.addChangedColumn(modifiedColumn);
        }

        return new InternalStructure(modifiedColumns);
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure internal,
                             List<NodePropertyError> errors) throws LoomException {
        // No refinement is needed; the method changes nothing and always returns false.
        return false;
    }

    /**
     * We set an empty PrimaryKey, because this means that we 'removed the unique key'
     */
    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties inputFlowNodeProperties, String nodeId,
                                                      InternalStructure nodeInfo) {

        Map<String, NodeProperty> properties = inputFlowNodeProperties.getNodeProperties().get(nodeId);
        // A PrimaryKey with no fields stands for the removed key and replaces whatever key the
        // node had.
        PrimaryKey emptyPrimaryKey = new PrimaryKey();
        // When the node already has a properties map, the empty key is put into it, overwriting
        // any existing primary key entry and leaving the other properties as they were.
        if(properties != null) {
            properties.put(SimpleConnectionMetadataProvider.primaryKeyType, emptyPrimaryKey);
        } else {
            // The maps are copied into HashMaps so they stay mutable; the other compilers call
            // removeIf on these per-node maps.
            Map<String, NodeProperty> nodeProperty = new HashMap<>(
                    ImmutableMap.of(SimpleConnectionMetadataProvider.primaryKeyType, emptyPrimaryKey));
            Map<String, Map<String, NodeProperty>> nodeProperties =
                    new HashMap<>(ImmutableMap.of(nodeId, nodeProperty));
            // The new node-to-properties map is wrapped in a FlowNodeProperties and passed to add
            // on the input, which is then returned.
            inputFlowNodeProperties.add(new FlowNodeProperties(nodeProperties));
        }
        return inputFlowNodeProperties;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
                                     InternalStructure internalResults) throws LoomException {
        // The RemoveUniqueKey doesn't alter the schema and therefore we can just return the input logical model
        return logicalModelInput;
    }

    /**
     * RemoveUniqueKey information that we reuse between first and second phases of compile
     */
    static class InternalStructure {
        // Columns whose unique key is removed
        final List<String> modifiedColumns;

        /**
         * Construct InternalStructure for RemoveUniqueKey compilation
         *
         * @param modifiedColumns columns whose unique key is removed
         */
        public InternalStructure(List<String> modifiedColumns) {
            // Holds the deduplicated requested names, including any that failed the input check.
            this.modifiedColumns = modifiedColumns;
        }
    }
}
