/*
 * Compiles a node that changes the type of named input columns by replacing each with a calculated
 * expression. feCompile walks the node's field-to-type mappings, checks each field exists in the
 * input, and compiles either the given calc or a generated cast. It falls back to a NULL
 * expression when the input field is already in error or compilation throws, records the result in
 * an InternalStructure and overrides the output type environment. beCompile later turns each
 * recorded mapping into a materialized calculated field on an isolated copy of the input entity.
 * The hasChanges field is written by feCompile and read by refine, so refine's answer depends on
 * feCompile having run on the same instance first.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.ChangeColumnType;
import com.vallalor.loom.doc.fileformat.v1.ChangeColumnTypeDefinition;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.NoFieldException;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityHelpers;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.utils.DataTypeCastUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * InternalStructure is the hand-off between the two phases: feCompile fills it with per-field
 * expressions and beCompile reads those same maps back.
 */
public class ChangeColumnTypeCompiler  extends OneInOneOutNodeCompiler<ChangeColumnTypeCompiler.InternalStructure>{
    private final ExpressionCompiler fedExprCompiler;
    /**
     * Instance state shared across calls, so it is only meaningful for the node this instance last
     * compiled.
     */
    boolean hasChanges = false;

    /**
     * Maps the ChangeColumnType node class to the factory below, so the registry builds this
     * compiler for that node type only.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(ChangeColumnType.class, ChangeColumnTypeCompiler::create);
    }

    public static ChangeColumnTypeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                                  ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
                                                  Optional<Authentication> authentication) {
        // Each call builds a new instance, so every node uses its own fedExprCompiler and hasChanges.
        return new ChangeColumnTypeCompiler(fedExprCompiler);
    }

    public ChangeColumnTypeCompiler(ExpressionCompiler compiler) {
        super(true);
        fedExprCompiler = compiler;
    }

    /**
     * Both maps are keyed by field name and kept in step by addTypeMapping; they are HashMaps, so
     * beCompile visits fields in hash order, not mapping order.
     */
    static class InternalStructure {
        public Map<String, String> fieldExpressionMap;
        public Map<String, CompiledExpression> fieldCompiledExpressionMap;

        String name;
        String nodeId;

        public InternalStructure (String name, String nodeId) {
            this.name = name;
            this.nodeId = nodeId;
            fieldExpressionMap = new HashMap<>();
            fieldCompiledExpressionMap = new HashMap<>();
        }

        /**
         * Writes both maps together so every key in fieldExpressionMap has a compiled expression;
         * a repeated field name replaces both entries.
         */
        public void addTypeMapping(String fieldName, String expression, CompiledExpression compiledExpr) {
            fieldExpressionMap.put(fieldName, expression);
            fieldCompiledExpressionMap.put(fieldName, compiledExpr);
        }
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo,
                             List<NodePropertyError> errors) throws LoomException {
        // Reports hasChanges, which feCompile resets to false and then sets to true for each
        // mapping it processes.
        return hasChanges;
    }

    /**
     * No node-property changes for this operation; the input properties pass through unchanged.
     */
    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId, InternalStructure nodeInfo) {
        return flowNodeProperties;
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
                                          NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        // The registry only routes ChangeColumnType nodes here, so the cast is expected to
        // succeed; any other node class would throw ClassCastException.
        ChangeColumnType cct = (ChangeColumnType) node;
        // Reset so an earlier compile on this instance cannot leak into refine.
        hasChanges = false;

        Map<String, FieldType> inputFieldMap = inputTypeEnv.getTypes();

        ChangeColumnTypeCompiler.InternalStructure changeColumnTypeInternalStructure =
                new InternalStructure(cct.getName(), cct.getId());

        // The endpoint is stamped on each output field as endpointIntroduced and also scopes the
        // type provider.
        OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
        // Compile errors are attributed to this node's "/expression" property.
        NodeProperty nodeProperty = new NodeProperty(node.getId(), "/expression");
        Map<String, ChangeColumnTypeDefinition> changeColumnTypeMap = cct.getFieldTypeMappings();

        // One provider is built before the loop and shared by every expression compiled for this
        // node.
        EnvironmentTypeProvider typeProvider = createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint);

        for (Map.Entry<String, ChangeColumnTypeDefinition> entry : cct.getFieldTypeMappings().entrySet()) {
            String currField = entry.getKey();

            // A name absent from the input types cannot be cast; the error is reported against
            // "/columnName".
            if (!inputFieldMap.containsKey(currField)) {
                errors.add(new NoFieldException(new TableauErrorCode(-860205244), currField, "/columnName", node.getId()));
                // Stops at the first field missing from the input and returns the structure built
                // so far, so beCompile adds exactly the fields already overridden in outputTypeEnv.
                return changeColumnTypeInternalStructure;
            } else {
                FieldType inputField = inputFieldMap.get(currField);
                CompiledExpression compiledExpression = null;
                // A field already flagged as in error skips compilation of its new expression and
                // goes straight to the NULL fallback below.
                boolean hasError = inputField.getHasError();
                if (!hasError) {
                    String newType = changeColumnTypeMap.get(currField).getType();
                    String expression = changeColumnTypeMap.get(currField).getCalc();
                    // With no explicit calc, DataTypeCastUtils builds a cast from the field name
                    // and the target type string.
                    if (expression == null) {
                        expression = DataTypeCastUtils.getCastExpression(currField, newType);
                    }
                    try {
                        // Errors may be appended to the list without throwing; only a thrown
                        // ExpressionError switches this field to the NULL fallback.
                        compiledExpression = fedExprCompiler.compileExpression(expression, nodeProperty, typeProvider, ExpressionType.Scalar, errors);
                        changeColumnTypeInternalStructure.addTypeMapping(currField, expression, compiledExpression);
                    } catch (ExpressionError e) {
                        errors.add(e);
                        hasError = true;
                    }
                }

                // The field still gets a mapping and an output type, taken from compiling NULL, so
                // downstream nodes keep seeing the column.
                if (hasError) {
                    compiledExpression = fedExprCompiler.compileExpression("NULL", nodeProperty, typeProvider, ExpressionType.Scalar, errors);
                    changeColumnTypeInternalStructure.addTypeMapping(currField, "NULL", compiledExpression);
                }
                // Set for every processed field, including those that fell back to NULL.
                hasChanges = true;
                nodeChangeInfo.addChangedColumn(currField);

                // Lineage is kept, but the original name and previous field are cleared, and
                // collation and type restrictions come from the compiled expression, so the output
                // type reflects the new expression rather than the input column.
                FieldType outputFieldType = inputField.toBuilderWithLineage()
                        .setName(currField)
                        .setOriginalName(null)
                        .setCollation(compiledExpression.getCollation())
                        .setTypeRestrictions(compiledExpression.getType())
                        .setPreviousField(null)
                        .setEndpointIntroduced(endpoint)
                        .build();

                // Overrides the existing entry for this name, so the column keeps its name with
                // the new type.
                outputTypeEnv.overrideType(outputFieldType);
            }

        }


        return changeColumnTypeInternalStructure;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults)
            throws LoomException {

        Map<String, String> expressionMap = internalResults.fieldExpressionMap;
        Map<String, CompiledExpression> compiledExpressionMap = internalResults.fieldCompiledExpressionMap;
        // An isolated builder lets fields be replaced without changing the input model's entity.
        CalculatedEntityBuilder ceb = CalculatedEntityHelpers.toIsolatedCalculatedEntityBuilder(logicalModelInput.getEntity());
        // An empty or null builder name falls back to the input entity's name.
        if (ceb.getName() == null || ceb.getName().isEmpty()) {
            ceb.setName(logicalModelInput.getEntity().getName());
        }
        ceb.addAssociatedNodeId(internalResults.nodeId);

        // Each name here passed the input-type check in feCompile; the lookup expects the logical
        // entity to hold a field with the same name.
        for (String fieldName : expressionMap.keySet()) {
            LogicalField inputField = logicalModelInput.getEntity().getFields().get(fieldName);
            String originalNodeId = inputField.getOriginalNodeId();
            int originalOrdinal = inputField.getOriginalOrdinal();
            CompiledExpression fieldCompiledExpression = compiledExpressionMap.get(fieldName);
            TypeRestrictions typeRestrictions = fieldCompiledExpression.getType();
            // The possibly wide type restrictions are narrowed to one basic type, and its string
            // form becomes the field's datatype.
            String dataType = typeRestrictions.coerceToBasicType().loomTypeStr;
            FieldType fieldType = outputTypeEnv.getType(fieldName);
            String collation = null;
            // The output field gets collation "UNKNOWN" when its type can hold strings, and no
            // collation otherwise, regardless of the collation set in feCompile.
            if (fieldType.typeRestrictions.isSuperSetOf(BasicType.Str)) {
                collation = "UNKNOWN";
            }
            // Nulls are allowed because the NULL fallback and failing casts can yield them;
            // fieldId comes from the output type environment so it matches the type written in
            // feCompile, and lookupFields resolve the expression's references against the input
            // fields.
            LogicalField newField = CalculatedField.builder()
                    .setContainsNulls(true)
                    .setCalculationType(CalculationType.materialize)
                    .setCompiledExpression(fieldCompiledExpression)
                    .setDatatype(dataType)
                    .setSemanticRole(inputField.getSemanticRole())
                    .setCollation(collation)
                    .setExpression(expressionMap.get(fieldName))
                    .setFieldId(fieldType.fieldId)
                    .setLookupFields(logicalModelInput.getEntity().getFields())
                    .setName(fieldName)
                    .setOriginalNodeId(originalNodeId)
                    .setOriginalOrdinal(originalOrdinal)
                    .build();


            // Adding under the existing name replaces the input column in place.
            ceb.addField(fieldName, newField);
        }

        return new LogicalModel(ceb.build());
    }
}
