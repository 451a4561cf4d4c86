/*
 * Compiles a calculated-column node in three stages. The front-end stage resolves the column name
 * and expression and compiles the expression. It then records the resulting field type in the
 * output type environment and marks the column as changed. refine narrows the field's type using
 * the compiled expression. beCompile adds the field built by a subclass to the logical model. The
 * InternalStructure produced by feCompile is the state handed to refine and beCompile, and
 * fedExprCompiler is shared by every compile step.
 */
package com.vallalor.loom.lang.operations;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterDefinition;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.CalculatedColumn;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelTransforms;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.expressions.aggregations.FixedHelpers;
import com.vallalor.loom.lang.expressions.analytics.AnalyticsHelpers;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.concurrent.Immutable;

@Immutable
abstract public class CalculatedColumnCompiler extends OneInOneOutNodeCompiler<CalculatedColumnCompiler.InternalStructure> {
    /**
     * Front-end result kept for the later refine and back-end stages; the column name is how
     * refine finds the field again in the output environment.
     */
    public static class InternalStructure {
        public final String nodeId;
        public final String columnName;
        public final String expression;
        /**
         * Compiled form of whichever expression text was chosen in getFieldCompilationResult.
         */
        public final CompiledExpression compiledLogicalExpression;
        // indicates whether the expression contained an error and we therefore only surface the expression without replacing parameters
        public final boolean errorField;

        public InternalStructure(String nodeId, String columnName, String expression, CompiledExpression compiledLogicalExpression, boolean errorField) {
            this.nodeId = nodeId;
            this.columnName = columnName;
            this.expression = expression;
            this.compiledLogicalExpression = compiledLogicalExpression;
            this.errorField = errorField;
        }
    }
    /**
     * Compiler used for every expression compile in this class and its subclasses.
     */
    protected final ExpressionCompiler fedExprCompiler;

    public CalculatedColumnCompiler(
        ExpressionCompiler fedExprCompiler
    ) {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Does the main work of compiling a calculated column into a logical field.
     */
    protected InternalStructure doFeCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, 
        NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node, boolean requestedNewFieldId, String fieldId
    ) throws LoomException {
        // The node must be a CalculatedColumn; any other node type fails this cast with a
        // ClassCastException.
        CalculatedColumn addColumn = (CalculatedColumn) node;

        final String columnName = addColumn.getColumnName().getValue(parameterScope);
        final OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
        final NodeProperty nodeProperty = new NodeProperty(node.getId(), "/expression");
        // the expression with parameter values substituted
        String expressionWithParameterValue = addColumn.getExpression().getValue(parameterScope, true);
        // the expression with parameters kept as guid references
        String expressionWithGuid = addColumn.getExpression().getValue(parameterScope, false);

        CompilerUtilities.FieldCompilationResult fieldCompilationResult = getFieldCompilationResult(parameterScope,
                inputTypeEnv, outputTypeEnv, errors, endpoint,
                nodeProperty, expressionWithParameterValue,
                expressionWithGuid);
        CompiledExpression compiledColumnExpression = fieldCompilationResult.compiledExpr;
        boolean errorField = fieldCompilationResult.errorField;
        // A failed compile keeps the guid form, so the stored text never contains substituted
        // parameter values.
        final String expression = errorField ? expressionWithGuid : expressionWithParameterValue;
        // A non-null previous means the input already has a column with this name, and the
        // calculation replaces it.
        FieldType previous = inputTypeEnv.getType(columnName);
        TypeRestrictions typeRestrictions = compiledColumnExpression.getType();

        final Set<String> fieldDependencies = compiledColumnExpression.getFieldDependencies();
        FieldType outputFieldType = previous;
        // the input fields the expression depends on become the lineage of the output field
        final List<FieldType> dependentFields = inputTypeEnv.getTypes()
                .values()
                .stream()
                .filter(type -> fieldDependencies.contains(type.name))
                .collect(Collectors.toList());

        // With a new field id requested, an unknown name is added using the supplied fieldId. An
        // existing name is overridden but keeps previous.fieldId, so the replaced column keeps its
        // identity.
        if (requestedNewFieldId) {
            if (previous == null) {
                outputFieldType = new FieldType(columnName,
                        null,
                        compiledColumnExpression.getCollation(),
                        typeRestrictions,
                        null,
                        endpoint,
                        fieldId,
                        dependentFields,
                        false);
                outputTypeEnv.addNewType(outputFieldType);
            } else {
                outputFieldType = new FieldType(columnName,
                        null,
                        compiledColumnExpression.getCollation(),
                        typeRestrictions,
                        null,
                        endpoint,
                        previous.fieldId,
                        dependentFields,
                        false);
                outputTypeEnv.overrideType(outputFieldType);
            }
        } else if (outputFieldType != null) {
            // Update our output type if necessary
            outputFieldType = outputFieldType.toBuilder()
                    .setFieldLineage(dependentFields)
                    .setEndpointIntroduced(endpoint)
                    .setTypeRestrictions(typeRestrictions)
                    .build();

            outputTypeEnv.overrideType(outputFieldType);
        }

        // The error flag is set on the field that was just stored, so later readers of the output
        // environment see that the column failed to compile.
        if (outputFieldType != null && errorField) {
            outputFieldType.setHasError();
        }

        nodeChangeInfo.addChangedColumn(columnName);

        return new InternalStructure(node.getId(), columnName, expression, compiledColumnExpression, errorField);
    }

    /**
     * Without parameters the two texts are equal, so only the substituted text is compiled. With
     * parameters the guid text is compiled first, against a provider that knows the parameters. If
     * that compile reports an error, its result is returned and the substituted text is never
     * compiled. Otherwise the substituted compile replaces it. The result is therefore never null.
     */
    private CompilerUtilities.FieldCompilationResult getFieldCompilationResult(ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
            List<NodePropertyError> errors, OutputEndpoint endpoint, NodeProperty nodeProperty,
            String expressionWithParameterValue, String expressionWithGuid)
            throws LoomException {
        boolean errorField = false;
        CompilerUtilities.FieldCompilationResult fieldCompilationResult = null;
        // if the expression references parameters, first compile the guid form
        if (!expressionWithGuid.equals(expressionWithParameterValue)) {
            // providerWithParameters is a type provider with documentParameters included,
            // so parameter references in the expression resolve as fields
            EnvironmentTypeProvider providerWithParameters = createProviderWithParameters(inputTypeEnv, outputTypeEnv,
                    endpoint, parameterScope.getParameters());
            
            fieldCompilationResult = CompilerUtilities.compileFieldExpression(fedExprCompiler,
                        nodeProperty, expressionWithGuid, providerWithParameters, inputTypeEnv, errors);
            errorField = fieldCompilationResult.errorField;
        }

        // unless the guid form failed, compile the expression with parameter values substituted
        if (!errorField) {
            // provider is a type provider without documentParameters included
            EnvironmentTypeProvider provider = createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint);

            fieldCompilationResult = CompilerUtilities.compileFieldExpression(fedExprCompiler,
                        nodeProperty, expressionWithParameterValue, provider, inputTypeEnv, errors);
        }
        return fieldCompilationResult;
    }

    // This function answers the question: What fields exist currently:
    //  - what came into me
    //  - what fields i've created
    //  - document parameters
    private EnvironmentTypeProvider createProviderWithParameters(TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv, OutputEndpoint endpoint, Map<String, ParameterDefinition> parameters) {
        // This makes a copy
        TypeEnvironment inputTypeEnvWithParameters = copyTypeEnvironment(inputTypeEnv);
        // We also add field types for all of the parameters so that we can resolve them in expressions.
        for (String key : parameters.keySet()) {
            // Each parameter becomes a field named "Parameters." plus its key (key "p1" gives
            // "Parameters.p1"), typed from the parameter's declared type string.
            final FieldType fieldType = new FieldType("Parameters." + key,
                    null,
                    TypeRestrictions.fromLoomTypeStr(parameters.get(key).getType()),
                    null,
                    endpoint,
                    "Parameters." + key);
            // The fields are added to the copy, so the real input environment never gains these
            // parameter fields.
            inputTypeEnvWithParameters.addNewType(fieldType);
        }

        return createTypeProvider(inputTypeEnvWithParameters, outputTypeEnv, endpoint);
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        // The front-end stage always requests a new field id and passes no id. Through the
        // branches above, the column is therefore always present in the output environment after
        // this call.
        return doFeCompile(parameterScope, inputTypeEnv, outputTypeEnv, nodeChangeInfo, errors, node, true, null);
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo,
            List<NodePropertyError> errors) throws LoomException {
        // The column is found by name; feCompile's add-or-override guarantees it exists when this
        // stage follows feCompile.
        FieldType addedField = outputTypeEnv.getType(nodeInfo.columnName);
        // The expression is refined against the field's current restrictions. Its possibly
        // narrower type is then written back, and the expression's refine result is returned.
        boolean retVal = nodeInfo.compiledLogicalExpression.refine(addedField.typeRestrictions);
        TypeRestrictions newTypeRestrictions = nodeInfo.compiledLogicalExpression.getType();
        outputTypeEnv.refineType(addedField, newTypeRestrictions);

        return retVal;
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId, InternalStructure nodeInfo) {
        // This node adds nothing to the flow node properties.
        return flowNodeProperties;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults) throws LoomException {
        CalculatedFieldBuilder calculatedFieldBuilder = getCalculatedFieldBuilder(logicalModelInput, outputTypeEnv, internalResults);
        
        if (calculatedFieldBuilder != null) {
            LogicalField field = calculatedFieldBuilder.build();
            // Analytics and fixed fields ask addColumn to ensure a new entity rather than adding
            // the field to the input's existing one.
            boolean ensureNewEntity = AnalyticsHelpers.isAnalyticsField(field) || FixedHelpers.isFixedField(field);

            return LogicalModelTransforms.addColumn(logicalModelInput, field.getName(), field, internalResults.nodeId,
                    ensureNewEntity);
        } else {
            // A null builder from the subclass leaves the logical model unchanged.
            return logicalModelInput;
        }
    }

    /**
     * Only a literal whose datatype is UNKNOWN is changed. It is given BOOLEAN on the object
     * returned by copy(), not on the argument. Every other expression is returned as is.
     */
    protected CompiledExpression coerceUnknownLiteralExpressionType(CompiledExpression compiledExpression) {
        if (compiledExpression instanceof CompiledLiteralExpression) {
            CompiledLiteralExpression literalExpression = (CompiledLiteralExpression) compiledExpression;
            if (literalExpression.getDatatype() == DataTypeEncodingsEnum.UNKNOWN) {
                CompiledLiteralExpression coercedLiteralExpression = (CompiledLiteralExpression) literalExpression.copy();
                coercedLiteralExpression.setDatatype(DataTypeEncodingsEnum.BOOLEAN);
                return coercedLiteralExpression;
            }
        }
        return compiledExpression;
    }

    /**
     * Subclasses decide how the calculated field is built; returning null skips adding a column in
     * beCompile.
     */
    abstract protected CalculatedFieldBuilder getCalculatedFieldBuilder(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults);
}
