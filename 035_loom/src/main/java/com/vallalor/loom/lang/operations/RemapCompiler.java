package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2019_1_4.Remap;
import com.vallalor.loom.doc.fileformat.v2019_1_4.RemapAnalysis;
import com.vallalor.loom.exceptions.frontend.NoFieldException;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityHelpers;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressionBuilders.RemapExpressionBuilder;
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
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Handles Remap operation. Infers type, propagates known type, and produces LogicalField with updated scalar expression.
 * This class compiles just the columnRemap expression itself.
 */
public class RemapCompiler extends OneInOneOutNodeCompiler<RemapCompiler.InternalStructure> {

    /**
     * Used for every compile in this class; both the remap expression and the plain column
     * reference go through it.
     */
    private final ExpressionCompiler fedExprCompiler;
    /**
     * Data passed from the compile of fe to the compile of be. In the case of Remap, this is
     * the the remap, and it's target/column.
     */
    static class InternalStructure {
        /**
         * Id of the remap node; recorded as an associated node id on the entity built in the back
         * end.
         */
        final String nodeId;
        final String columnName;
        final String expression;
        /**
         * Null when the column was missing from the input types; see createErrorResult.
         */
        final CompiledExpression compiledLogicalExpression;
        final CompiledExpression compiledField; // the field that is remapped, before remap applied.
        /**
         * Null for plain remaps, because feCompile passes no before-remap name.
         */
        final String beforeRemapColumnName;

        public InternalStructure(final String nodeId,
                                 final String columnName,
                                 final String expression,
                                 final CompiledExpression compiledLogicalExpression,
                                 final CompiledExpression compiledField,
                                 final String beforeRemapColumnName) {

            this.nodeId = nodeId;
            this.columnName = columnName;
            this.expression = expression;
            this.compiledLogicalExpression = compiledLogicalExpression;
            this.compiledField = compiledField;
            this.beforeRemapColumnName = beforeRemapColumnName;
        }
    }

    public RemapCompiler(ExpressionCompiler fedExprCompiler) {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        // Both node types go through create, which picks the compiler from the node's values.
        return ImmutableMap.of(
                Remap.class, RemapCompiler::create,
                RemapAnalysis.class, RemapCompiler::create);
    }

    public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                      ConnectionMetadataProvider connectionMetadataProvider,
                                      DisplayProps displayProps, Optional<Authentication> authentication) {
        // RemapAnalysis nodes are also registered here, so the cast relies on them being a kind of
        // Remap.
        final Remap rnode = (Remap) node;
        final Map<StringParameter, List<StringParameter>> values = rnode.getValues();
        // Total number of old values over all mappings. For example {"Other": ["Trash",
        // "Landfill"], "Johnny": ["John", "Willy"]} gives 4.
        int domainCount = values.values().stream().mapToInt(x -> x.size()).sum();
        if (domainCount < 0) {
            // The analysis variant is tested first because a RemapAnalysis node would also be
            // accepted by the plain compiler below.
            if (node instanceof RemapAnalysis) {
                return new RemapAnalysisCompiler(fedExprCompiler);
            }
            return new RemapCompiler(fedExprCompiler);
        } else {
            return new RemapTuplesCompiler(fedExprCompiler);
        }
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        // A plain remap keeps no before-remap column, so null is passed for its name.
        return doFeCompile(parameterScope, inputTypeEnv, outputTypeEnv, errors, node, null);
    }
    /**
     * Performs the FE compiler steps for a remap node.
     * @param parameterScope parameter scope currently in effect
     * @param inputTypeEnv input type environment for remap
     * @param outputTypeEnv output type environment to transform using the input types
     * @param errors errors discovered in the remap compile, and children
     * @param node fileformat node to compile
     * @param beforeRemapColumnName a generated field name to use to represent the node prior to the remap.
     * @return remap internal structure, which contains the remap expression and metadata
     * @throws LoomException if compiling the remap expression fails
     */
    protected InternalStructure doFeCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                            TypeEnvironment outputTypeEnv, List<NodePropertyError> errors,
                                            Node node, String beforeRemapColumnName)
            throws LoomException{
        Remap remap = (Remap)node;
        // Parameters are resolved in the current scope before the column is looked up.
        final String columnName = remap.getColumnName().getValue(parameterScope);

        // Look up, from inputTypeEnv, to make sure there is a column with that name in the input environment
        FieldType fieldToMapType = inputTypeEnv.getType(columnName);
        // The column's input type decides how the CASE expression is built, so the expression can
        // only be generated once the column is found.
        if (fieldToMapType != null) {
            final TypeRestrictions typeRestrictions = fieldToMapType.typeRestrictions;
            final String expression = generateExpression(parameterScope, remap, typeRestrictions);
            return compileRemap(expression, inputTypeEnv, outputTypeEnv, errors, remap, columnName, beforeRemapColumnName);
        }
        // The error points at the node's "/columnName" property. A placeholder result is still
        // returned so compilation can go on and collect further errors.
        errors.add(new NoFieldException(new TableauErrorCode(1499251835), columnName, "/columnName", node.getId()));
        return createErrorResult(node, columnName, beforeRemapColumnName);
    }

    /**
     * Creates a remap expression according to the inputs.
     *
     * @param parameterScope the scope of parameter values to use when expanding parameters.
     * @param remap the remap node
     * @param typeRestrictions the result type of the remapped expression.
     * @return an expression that reflects the remapping. For example:
     * <p>
     * Given remaps:
     * <pre>
     *   {
     *     "Other" : ["Trash", "Landfill"],
     *     "Johnny" : ["John", "Willy"],
     *   }
     * </pre>
     * and the target: name.
     * </p>
     * <p> => produces the expression: </p>
     * <pre>
     *   CASE name
     *   WHEN "Trash" THEN "Other"
     *   WHEN "Landfill" THEN "Other"
     *   WHEN "John" THEN "Johnny"
     *   WHEN "Willy" THEN "Johnny"
     *   ELSE name
     *   END
     * </pre>
     * @throws LangUserException
     * @throws MaestroDocumentException
     */
    String generateExpression(ParameterScope parameterScope, Remap remap, TypeRestrictions typeRestrictions)
            throws LangUserException, MaestroDocumentException {

        final String columnName = remap.getColumnName().getValue(parameterScope);
        final Map<StringParameter, List<StringParameter>> values = remap.getValues();
        // With no mappings the result is just a reference to the column, so values pass through
        // unchanged.
        if (values == null || values.size() == 0) {
            return LogicalField.nameToExpression(columnName);
        }
        // The builder is told whether the column's type admits strings and reals. The same string
        // check is passed again for the ELSE branch.
        RemapExpressionBuilder builder = new RemapExpressionBuilder(typeRestrictions.isSuperSetOf(BasicType.Str),
                typeRestrictions.isSuperSetOf(BasicType.Real));
        // WHEN branches are emitted in the map's iteration order, one per old value, as in the
        // example above.
        for (StringParameter newValueParam: values.keySet()) {
            final String newValue = newValueParam.getValue(parameterScope);
            List<StringParameter> oldValues = values.get(newValueParam);
            // A new value with a null or empty old-value list adds no branch.
            if (oldValues != null && oldValues.size() > 0) {
                for (StringParameter oldValueParam: oldValues) {
                    String oldValue = oldValueParam.getValue(parameterScope);
                    // The literal text "null" as an old value is handed to the builder as a Java
                    // null, not as the four-letter string.
                    oldValue = oldValue.equals("null")? null : oldValue;
                    builder.addCaseWhenOrIfElse(columnName, oldValue, newValue);
                }
            }
        }
        // ELSE returns the column itself, so values not listed in any mapping keep their current
        // value.
        builder.addElseAndEnd(typeRestrictions.isSuperSetOf(BasicType.Str), LogicalField.nameToExpression(columnName));
        return builder.toString();
    }

    /**
     * Creates the internal structure to carry errors backward to the backend.
     *
     * @param node the remap node
     * @param columnName the name of the column being remapped
     * @param beforeRemapColumnName the generated name
     * @return an internal structure with an empty expression and no compiled expressions
     */
    InternalStructure createErrorResult(Node node, String columnName, String beforeRemapColumnName) {
        // Both compiled expressions are null here. Back-end code that reads them relies on the
        // column being absent from the input entity as well.
        return new InternalStructure(node.getId(), columnName, "", null, null, beforeRemapColumnName);
    }

    /**
     * Compiles the remapExpression using the fed expression compiler. In the process, any
     * errors are added to the set of errors passed in.
     *
     * @param remapExpression    the expression to compile
     * @param inputTypeEnv       the input type environment
     * @param outputTypeEnv      the output type environment
     * @param errors             the collection of error data that will be filled in during validation.
     * @param node               the node to compile
     * @param columnName         the name of the column being remapped.
     * @param beforeRemapColumnName an generated field name to use to represent the node prior to the remap.
     * @return internal structure holding the compiled remap expression and the compiled source field
     * @throws LoomException if compiling an expression fails
     */
    InternalStructure compileRemap(String remapExpression, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, List<NodePropertyError> errors, Remap node, String columnName, String beforeRemapColumnName) throws LoomException {
        // Columns resolved through the type provider are tied to this node's "Default" output.
        OutputEndpoint outputEndpoint = OutputEndpoint.of(node.getId(), "Default");

        EnvironmentTypeProvider provider = createTypeProvider(inputTypeEnv, outputTypeEnv, outputEndpoint);
        NodeProperty nodeProperty = new NodeProperty(node.getId(), "/expression");

        // Both compiles report errors against the node's "/expression" property, so a failure in
        // either appears there.
        final CompiledExpression compiledExpression = fedExprCompiler.compileExpression(remapExpression, nodeProperty, provider, ExpressionType.Scalar, errors);
        // The unmapped column is compiled separately so the value before the remap stays available
        // next to the remap result.
        final CompiledExpression compiledField = fedExprCompiler.compileExpression(LogicalField.nameToExpression(columnName), nodeProperty, provider, ExpressionType.Scalar, errors);
        return new InternalStructure(node.getId(), columnName, remapExpression, compiledExpression, compiledField, beforeRemapColumnName);
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo, List<NodePropertyError> errors) throws LoomException {
        // Returns false without refining when the column is not in the output types.
        FieldType fieldType = outputTypeEnv.getType(nodeInfo.columnName);
        if (fieldType == null) {
            return false;
        }
        //Refine the type of the remap'ed field using the result of compileExpression
        boolean retVal = nodeInfo.compiledLogicalExpression.refine(fieldType.typeRestrictions);
        final TypeRestrictions newTypeRestrictions = nodeInfo.compiledLogicalExpression.getType();
        outputTypeEnv.refineType(fieldType, newTypeRestrictions);
        // The result is whatever the expression's refine reported, not whether the output type
        // changed.
        return retVal;
    }


    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties,
                                                      String nodeId,
                                                      InternalStructure nodeInfo) {
        return flowNodeProperties;
    }

    /**
     * Generates a logical model entity in which the remapped column is replaced by a materialized
     * field holding the compiled remap expression.
     *
     * @param logicalModelInput  the compiled logical model so far
     * @param outputTypeEnv      output types
     * @param internalResults    data from fe compile
     * @return the entity with the remapped field, or the input entity if the column is not present
     */
    protected CalculatedEntity generateEntityWithRemappedField(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults) {
        // Get the column we were remapping
        LogicalField sourceField = logicalModelInput.getEntity().getFields().get(internalResults.columnName);
        CalculatedEntity entity;
        if (sourceField != null) {
            // Generate a materialized field containing the results of this remap.
            final TypeRestrictions typeRestrictions = internalResults.compiledLogicalExpression.getType();
            // The refined expression type is collapsed to one basic type to give the stored
            // datatype.
            final String dataType = typeRestrictions.coerceToBasicType().loomTypeStr;
            // The new field reuses the source field's name, id, original node and ordinal. It
            // replaces the column in place, and downstream references to that column keep
            // resolving to it.
            final LogicalField logicalField = CalculatedField
                                            .builder()
                                            .setCalculationType(CalculationType.materialize)
                                            .setCollation("UNKNOWN")
                                            .setCompiledExpression(internalResults.compiledLogicalExpression)
                                            .setContainsNulls(true)
                                            .setDatatype(dataType)
                                            .setExpression(internalResults.expression)
                                            .setFieldId(sourceField.getFieldId())
                                            .setLookupFields(logicalModelInput.getEntity().getFields())
                                            .setName(internalResults.columnName)
                                            .setOriginalNodeId(sourceField != null ? sourceField.getOriginalNodeId() : LogicalField.UNDEFINED_NODEID )
                                            .setOriginalOrdinal(sourceField != null ? sourceField.getOriginalOrdinal() : LogicalField.UNDEFINED_ORDINAL )
                                            .build();

            // Put this new field in the appropriate place in the logicalModel
            entity = CalculatedEntityHelpers.toCalculatedEntityBuilder(logicalModelInput.getEntity())
                                          .addField(internalResults.columnName, logicalField)
                                          .addAssociatedNodeId(internalResults.nodeId)
                                          .build();
        } else {
            // The input entity must already be a CalculatedEntity here, or this cast fails.
            entity = (CalculatedEntity)logicalModelInput.getEntity();
        }

        return entity;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput,
                                     TypeEnvironment outputTypeEnv,
                                     InternalStructure internalResults)
        throws LoomException {

        final CalculatedEntity entity = generateEntityWithRemappedField(logicalModelInput, outputTypeEnv, internalResults);
        return new LogicalModel(entity);
    }

}
