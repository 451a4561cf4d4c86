/*
 * Compiles a node that marks a set of existing columns as the primary key. The frontend step
 * resolves the column parameters, reports any column missing from the input and records each
 * column as changed. refineNodeProperties then stores the columns as the node's primary key
 * property, while refinement and the backend step leave types and the logical model as they are.
 * One shared instance serves every node, and per-node data travels in InternalStructure.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.future.CreateUniqueKey;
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

/** Compiles CreateUniqueKey nodes. */
public class CreateUniqueKeyCompiler
        extends OneInOneOutNodeCompiler<CreateUniqueKeyCompiler.InternalStructure> {

    /**
     * Sharing works because the class has no instance fields; per-node data lives in
     * InternalStructure.
     */
    static final CreateUniqueKeyCompiler INSTANCE = new CreateUniqueKeyCompiler();

    public CreateUniqueKeyCompiler() {
        super(true);
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(CreateUniqueKey.class, CreateUniqueKeyCompiler::create);
    }

    public static CreateUniqueKeyCompiler create(
            Node node, ExpressionCompiler fedExprCompiler, ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps, Optional<Authentication> authentication) {
        // Ignores all arguments and returns the shared instance.
        return INSTANCE;
    }

    /**
     * Evaluates each column parameter in the given scope and collects the names in a HashSet, so
     * duplicates collapse and the iteration order is unspecified.
     */
    private Set<String> getCreateUniqueKeyColumnSet(List<StringParameter> columnNames ,ParameterScope parameterScope) throws LoomException {
        Set<String> createUniqueKeySet = new HashSet<>();
        for (StringParameter param : columnNames) {
            createUniqueKeySet.add(param.getValue(parameterScope));
        }
        return createUniqueKeySet;
    }

    @Override
    protected InternalStructure feCompile(
            ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo,
            List<NodePropertyError> errors,
            Node node,
            Path docPath)
            throws LoomException {
        CreateUniqueKey createUniqueKeyNode = (CreateUniqueKey) node;
        List<String> modifiedColumns = new ArrayList<>();

        // Check if all the fields in the createUniqueKeyColumnNames exist in the input schema
        Map<String, FieldType> inputFieldMap = inputTypeEnv.getTypes();

        // Retrieve the set of column names that make up the unique key
        Set<String> createUniqueKeySet = getCreateUniqueKeyColumnSet(createUniqueKeyNode.getColumnNames(), parameterScope);

        // Example: columns "id", "id" and "region" on an input with only "id" give the set {id,
        // region}, one NoFieldException for region and both names in modifiedColumns. A missing
        // column is reported but still recorded as changed and as a key field.
        for (String modifiedColumn : createUniqueKeySet) {
            if (!inputFieldMap.containsKey(modifiedColumn)) {
                // Errors are collected rather than thrown, so every missing column is reported in
                // one pass.
                errors.add(
                        new NoFieldException(
                                new TableauErrorCode(823449497),
                                modifiedColumn,
                                "/columnName",
                                node.getId()
                        )
                );
            }
            modifiedColumns.add(modifiedColumn);
            nodeChangeInfo.addChangedColumn(modifiedColumn);
        }

        // modifiedColumns keeps the set's iteration order, which becomes the primary key's field
        // order.
        InternalStructure internalStructure =
                new InternalStructure(modifiedColumns);

        return internalStructure;
    }

    @Override
    protected boolean refine(
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            InternalStructure internal,
            List<NodePropertyError> errors) throws LoomException {
        // nothing to do for CreateUniqueKey
        return false;
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties inputFlowNodeProperties, String nodeId, InternalStructure nodeInfo) {
        // This node's property map, or null when no property has been set for the node.
        Map<String, NodeProperty> properties = inputFlowNodeProperties.getNodeProperties().get(nodeId);
        // The key lists the columns from feCompile, including any reported as missing.
        PrimaryKey newPrimaryKey = new PrimaryKey()
                .setFieldNames(nodeInfo.modifiedColumns);

        // If there are properties set for this node, the primary key is put into them.
        // If not, we must add these properties ourselves
        if (properties != null) {
            // put replaces any primary key already stored for this node.
            properties.put(SimpleConnectionMetadataProvider.primaryKeyType, newPrimaryKey);
        } else {
            // The ImmutableMap contents are copied into HashMaps so the new maps stay mutable for
            // later puts like the one above.
            Map<String, NodeProperty> nodeProperty = new HashMap<>(ImmutableMap.of(SimpleConnectionMetadataProvider.primaryKeyType, newPrimaryKey));
            Map<String, Map<String, NodeProperty>> nodeProperties = new HashMap<>(ImmutableMap.of(nodeId, nodeProperty));
            inputFlowNodeProperties.add(new FlowNodeProperties(nodeProperties));
        }
        // Returns the same FlowNodeProperties object it was given.
        return inputFlowNodeProperties;
    }

    @Override
    protected LogicalModel beCompile(
            LogicalModel logicalModelInput,
            TypeEnvironment outputTypeEnv,
            InternalStructure internalResults)
            throws LoomException {

        // The key exists only as a node property, so the logical model passes through unchanged.
        return logicalModelInput;
    }

    /**
     * Per-node frontend result that refineNodeProperties reads.
     */
    static class InternalStructure {

        final List<String> modifiedColumns;

        public InternalStructure(
                List<String> modifiedColumns) {
            this.modifiedColumns = modifiedColumns;
        }
    }
}
