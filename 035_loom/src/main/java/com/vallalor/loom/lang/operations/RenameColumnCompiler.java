/*
 * Compiles a rename-column flow node in three stages that share an InternalStructure. feCompile
 * reads the old and new column names from the node's parameters and compiles a reference to the
 * old column as a scalar expression. It then replaces the input field's type in the output type
 * environment with a type under the new name, and records both names as changed. refine narrows
 * the compiled expression against the output type and writes the result back. refineNodeProperties
 * renames the column inside stored primary-key and foreign-key properties. beCompile turns the
 * rename into a materialized calculated field in the logical model.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.RenameColumn;
import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerField;
import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerNode;
import com.vallalor.loom.doc.fileformat.v2019_1_3.PrimaryKey;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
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
import com.vallalor.loom.lang.api.utils.FieldIdUtils;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.concurrent.Immutable;

/**
 * Holds no mutable state of its own; every stage passes its results along through
 * InternalStructure.
 */
@Immutable
public class RenameColumnCompiler extends OneInOneOutNodeCompiler<RenameColumnCompiler.InternalStructure> {
    /**
     * JSON-pointer-style property paths reported in RequiredPropertyMissing errors when the
     * matching parameter is absent.
     */
    private static final String COLUMN_NAME_PROP_PATH = "/columnName";
    private static final String RENAME_PROP_PATH = "/rename";
    /**
     * Compiles the reference to the old column in feCompile; it is the only argument that create
     * keeps.
     */
    private final ExpressionCompiler fedExprCompiler;

    /**
     * Carries feCompile's results into refine, refineNodeProperties and beCompile. fieldId is the
     * output field's id, which is inherited from the input field when the old column exists.
     * compiledLogicalExpression is the reference to the old column that refine narrows and
     * beCompile embeds.
     */
    static class InternalStructure {
        final String nodeId;
        final String columnName;
        final String rename;
        final String fieldId;
        final CompiledExpression compiledLogicalExpression;

        public InternalStructure(String nodeId, String columnName, String rename, String fieldId, CompiledExpression compiledLogicalExpression) {
            this.nodeId = nodeId;
            this.columnName = columnName;
            this.rename = rename;
            this.fieldId = fieldId;
            this.compiledLogicalExpression = compiledLogicalExpression;
        }
    }

    public RenameColumnCompiler(ExpressionCompiler fedExprCompiler) {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Maps the RenameColumn document class to this compiler's factory, so a node of that class is
     * compiled by a new RenameColumnCompiler.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(RenameColumn.class, RenameColumnCompiler::create);
    }

    /**
     * Returns a new compiler that uses the given fedExprCompiler; the other arguments are ignored.
     */
    public static RenameColumnCompiler create(
            Node node,
            ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps,
            Optional<Authentication> authentication) {
        return new RenameColumnCompiler(fedExprCompiler);
    }

    /**
     * Problems with the node are added to errors rather than thrown, so compilation carries on and
     * still returns a structure.
     */
    @Override
    protected InternalStructure feCompile(
            ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo,
            List<NodePropertyError> errors,
            Node node,
            Path docPath) throws LoomException {
        RenameColumn renameColumn = (RenameColumn) node;
        StringParameter columnNameParameter = renameColumn.getColumnName();
        StringParameter renameParameter = renameColumn.getRename();
        // Empty defaults stand in for a missing parameter; an empty columnName later compiles as
        // NULL and finds no input type.
        String columnName = "", rename = "", fieldId = "";
        if (columnNameParameter == null) {
            errors.add(new RequiredPropertyMissing(new TableauErrorCode(1819974173),
                                                   COLUMN_NAME_PROP_PATH, node.getId()));
        } else {
            columnName = renameColumn.getColumnName().getValue(parameterScope);
        }
        if (renameParameter == null) {
            errors.add(new RequiredPropertyMissing(new TableauErrorCode(-635659643),
                                                   RENAME_PROP_PATH, node.getId()));
        } else {
            rename = renameColumn.getRename().getValue(parameterScope);
        }

        // Output endpoint of this node; it is stamped on the new field type and is the source of
        // the node id used to generate a fresh field id.
        OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
        EnvironmentTypeProvider provider = createTypeProvider(
                inputTypeEnv, outputTypeEnv, endpoint);
        final NodeProperty nodeProperty = new NodeProperty(node.getId(), "/expression");
        // With columnName "Sales" this compiles nameToExpression("Sales"), a reference to that
        // column; with a missing or empty name it compiles the literal NULL.
        final String nameExpression = columnName.length() > 0 ? LogicalField.nameToExpression(columnName) : "NULL";
        CompiledExpression compiledColumnExpression = null;
        // On ExpressionError the catch compiles NULL instead, so compiledColumnExpression is
        // non-null below whenever that second compile succeeds.
        try {
            compiledColumnExpression = fedExprCompiler.compileExpression(nameExpression,
                                                                         nodeProperty, provider, ExpressionType.Scalar, errors);
        } catch (ExpressionError e) {
            // If we get an error, try compiling the null expression, since that should always compile.
            compiledColumnExpression = fedExprCompiler.compileExpression("NULL", nodeProperty, provider, ExpressionType.Scalar, errors);
        }
        // The referenced column's inferred type becomes the restrictions of the renamed field.
        TypeRestrictions typeRestrictions = compiledColumnExpression.getType();
        FieldType outputFieldType;

        // Null when the input has no column by this name, for example an empty or misspelled
        // columnName.
        FieldType inputFieldType = inputTypeEnv.getType(columnName);
        if (inputFieldType != null) {
            // The old name is taken out of the output environment so the column appears only under
            // its new name.
            outputTypeEnv.removeTypeAndMarkNotPresent(columnName);
            // Keeps the input field's id and isGenerated flag and lists the input type as its
            // parent, so the renamed field stays traceable to the original column.
            outputFieldType = new FieldType(rename, null, compiledColumnExpression.getCollation(),
                                            typeRestrictions, null, endpoint,
                                            inputFieldType.fieldId,
                                            Collections.singletonList(inputFieldType),
                                            inputFieldType.isGenerated);
        } else {
            // With no matching input column, a new id is generated from this node's id and the new
            // name.
            outputFieldType = new FieldType(rename,
                                            compiledColumnExpression.getCollation(),
                                            typeRestrictions, null,
                                            endpoint,
                                            FieldIdUtils.generateFieldId(endpoint.nodeId, rename));
        }

        // Registered under the new name; refine and beCompile both look the field up by rename.
        outputTypeEnv.addNewType(outputFieldType);
        fieldId = outputFieldType.fieldId;
        // Both the old and the new name count as changed columns for this node.
        nodeChangeInfo.addChangedColumn(columnName);
        nodeChangeInfo.addChangedColumn(rename);
        return new InternalStructure(node.getId(), columnName, rename, fieldId, compiledColumnExpression);
    }

    /**
     * Narrows the compiled expression to whatever restrictions the output environment now holds
     * for the renamed field, then writes the expression's resulting type back to that field. It
     * returns the boolean from the expression's own refine. It depends on feCompile having added a
     * type under nodeInfo.rename.
     */
    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv,
                             TypeEnvironment outputTypeEnv,
                             InternalStructure nodeInfo,
                             List<NodePropertyError> errors) throws LoomException {
        FieldType renamedFieldType = outputTypeEnv.getType(nodeInfo.rename);
        boolean retVal = nodeInfo.compiledLogicalExpression.refine(
                renamedFieldType.typeRestrictions);
        TypeRestrictions newTypeRestrictions = nodeInfo.compiledLogicalExpression.getType();
        outputTypeEnv.refineType(renamedFieldType, newTypeRestrictions);
        return retVal;
    }

    /**
     * For this node's stored properties, it replaces any primary key, per-field foreign key and
     * per-node foreign key with new objects in which columnName is renamed to rename. Each
     * replacement is written into the map obtained from flowNodeProperties, and the same
     * flowNodeProperties object is returned.
     */
    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties,
                                                      String nodeId,
                                                      InternalStructure nodeInfo) {
        Map<String, com.vallalor.loom.doc.fileformat.NodeProperty> properties = flowNodeProperties.getNodeProperties().get(nodeId);
        // When the node has no stored properties, or the map is empty, nothing is rewritten.
        if (properties != null && !properties.isEmpty()) {
            // Lookups read from this snapshot, taken before any replacement is put into
            // properties.
            HashMap<String, com.vallalor.loom.doc.fileformat.NodeProperty> newProperties = new HashMap<>(properties);
            PrimaryKey primaryKey = (PrimaryKey) newProperties.get (SimpleConnectionMetadataProvider.primaryKeyType);
            // The new key is built from a fresh LinkedList copy of the field names, so the rename
            // does not act on the collection returned by the old key.
            if (primaryKey != null) {
                properties.put(SimpleConnectionMetadataProvider.primaryKeyType,
                               new PrimaryKey()
                                       .setFieldNames(new LinkedList<>(primaryKey.getFieldNames()))
                                       .renameFieldName(nodeInfo.columnName, nodeInfo.rename));
            }

            ForeignKeyPerField foreignKeyPerField =
                    (ForeignKeyPerField) newProperties.get (SimpleConnectionMetadataProvider.foreignKeyPerFieldType);
            // The per-field foreign-key info is copied into a new HashMap before the rename, in
            // the same way as the primary key.
            if (foreignKeyPerField != null) {
                properties.put(SimpleConnectionMetadataProvider.foreignKeyPerFieldType,
                               new ForeignKeyPerField()
                                       .setForeignKeyPerFieldInfo(
                                               new HashMap<>(foreignKeyPerField.getForeignKeyPerFieldInfo()))
                                       .renameFieldName(nodeInfo.columnName, nodeInfo.rename));
            }

            ForeignKeyPerNode foreignKeyPerNode =
                    (ForeignKeyPerNode) newProperties.get (SimpleConnectionMetadataProvider.foreignKeyPerNodeType);
            // The per-node foreign-key list is copied into a new LinkedList before the rename.
            if (foreignKeyPerNode != null) {
                properties.put(SimpleConnectionMetadataProvider.foreignKeyPerNodeType,
                               new ForeignKeyPerNode()
                                       .setForeignKeyPerNodeInfo(new LinkedList<> (foreignKeyPerNode.getForeignKeyPerNodeInfo()))
                                       .renameFieldName(nodeInfo.columnName, nodeInfo.rename));
            }

        }
        return flowNodeProperties;
    }
    /**
     * Replaces the old column in the logical model with a materialized calculated field that
     * evaluates the reference to the old column under the new name. This happens only when the
     * renamed field is still in the output environment; otherwise the input model is returned
     * unchanged.
     */
    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput,
                                     TypeEnvironment outputTypeEnv,
                                     InternalStructure internalResults) throws LoomException {
        if (outputTypeEnv.getType(internalResults.rename) != null) {
            // Null when the input entity has no field by the old name; the origin values below
            // then fall back to undefined markers.
            LogicalField inputField = logicalModelInput.getEntity().getFields().get(internalResults.columnName);
            TypeRestrictions typeRestrictions = internalResults.compiledLogicalExpression.getType();
            // The field's data type is the refined expression type coerced to a basic type.
            String dataType = typeRestrictions.coerceToBasicType().loomTypeStr;
            // Input entity fields are supplied as lookup fields so the expression's column
            // reference can be resolved. With no input field, the result is marked as an error
            // field with no semantic role.
            LogicalField logicalField = CalculatedField.builder()
                    .setContainsNulls(true)
                    .setCalculationType(CalculationType.materialize)
                    .setCompiledExpression(internalResults.compiledLogicalExpression)
                    .setDatatype(dataType)
                    .setExpression(LogicalField.nameToExpression(internalResults.columnName))
                    .setFieldId(internalResults.fieldId)
                    .setLookupFields(logicalModelInput.getEntity().getFields())
                    .setName(internalResults.rename)
                    .setNodeId(internalResults.nodeId)
                    .setOriginalNodeId(inputField != null ? inputField.getOriginalNodeId() : LogicalField.UNDEFINED_NODEID)
                    .setOriginalOrdinal(inputField != null ? inputField.getOriginalOrdinal() : LogicalField.UNDEFINED_ORDINAL)
                    .setSemanticRole(inputField != null ? inputField.getSemanticRole() : null)
                    .setErrorField(inputField != null ? inputField.isErrorField() : true)
                    .build();
            // LogicalModelTransforms.renameColumn swaps the old column for logicalField,
            // attributed to this node.
            return LogicalModelTransforms.renameColumn(logicalModelInput, internalResults.columnName, logicalField, internalResults.nodeId);
        }
        return logicalModelInput;
    }
}
