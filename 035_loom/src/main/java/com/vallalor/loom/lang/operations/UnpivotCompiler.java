/*
 * Compiles an unpivot node in two phases. The front end walks every group, expression and binding
 * of the node, compiles each referenced input column, takes unpivoted inputs out of the output
 * type environment and gathers per-new-column updates in one UnpivotCompileColumnUpdates.
 * refineOutputTypeEnvironment then adds the new column types with lineage, the first literal
 * column copies the first value column's lineage, and buildInternalStructure casts input columns
 * to their target types. The resulting InternalStructure carries node id, compiled expressions and
 * column maps to the back end, which wraps the input entity in an UnpivotEntity.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.Unpivot;
import com.vallalor.loom.doc.fileformat.v1.UnpivotBinding;
import com.vallalor.loom.doc.fileformat.v1.UnpivotColumnBinding;
import com.vallalor.loom.doc.fileformat.v1.UnpivotExpression;
import com.vallalor.loom.doc.fileformat.v1.UnpivotGroup;
import com.vallalor.loom.doc.fileformat.v1.UnpivotLiteralBinding;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.InvalidUnpivotFieldNameInBinding;
import com.vallalor.loom.exceptions.frontend.InvalidUnpivotLiteralBinding;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.ColumnToRowBinding;
import com.vallalor.loom.lang.api.logicalmodel.ColumnToRowBindingType;
import com.vallalor.loom.lang.api.logicalmodel.ColumnToRowExpression;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntityBuilder;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One-input, one-output node compiler whose front-end result type is InternalStructure: feCompile
 * produces it and beCompile consumes it.
 */
public class UnpivotCompiler extends OneInOneOutNodeCompiler<UnpivotCompiler.InternalStructure> {
    /**
     * Path-style property locations filled by String.format with group, expression and binding
     * indexes; for example group 0, expression 1, binding 2 gives
     * /unpivotGroups/0/expressions/1/bindings/2, and compile errors are attributed to these paths.
     */
    public static final String  UNPIVOT_BINDING_PROPERTY_TEMPLATE             = "/unpivotGroups/%d/expressions/%d/bindings/%d";
    public static final String  UNPIVOT_BINDING_NEW_COLUMN_NAME_TEMPLATE      = UNPIVOT_BINDING_PROPERTY_TEMPLATE + "/newColumnName";
    public static final String  UNPIVOT_BINDING_COLUMN_NAME_TEMPLATE          = UNPIVOT_BINDING_PROPERTY_TEMPLATE + "/columnName";
    public static final String  UNPIVOT_LITERAL_BINDING_PROPERTY_TEMPLATE = UNPIVOT_BINDING_PROPERTY_TEMPLATE + "/groupName";
    /**
     * The two %s slots take the cast expression and the target type string, so an error from a
     * failed cast points at that specific cast.
     */
    public static final String  UNPIVOT_INPUT_COLUMN_PROPERTY_TEMPLATE = "/expression/input/column/%s/typeCast/%s";

    /**
     * Shared expression compiler, used both for binding column references and for cast expressions
     * built in InternalStructure.
     */
    private final ExpressionCompiler                                                                fedExprCompiler;

    /**
     * struct for UnpivotCompiler's Internal results used in compilation process. Contains:
     *      - Unpivot node guid
     *      - Unpivot column expressions
     *      - unpivot column names with their field types
     *      - input columns to unpivot, keyed by input column name
     *      - mapping from unpivot column names to the input column names they are built from
     */
    static class InternalStructure {
        /**
         * Id of the Unpivot node; also used to build NodeProperty locations and to tag the
         * back-end entity.
         */
        public final String nodeId;
        /**
         * Column-to-row expressions, kept only for unpivot expressions whose own bindings produced
         * no errors.
         */
        public final ImmutableList<ColumnToRowExpression> expressions;

        /**
         * Final field type of each new unpivot column, keyed by its new column name.
         */
        public final Map<String, FieldType> unpivotColumns;
        /**
         * Input columns, keyed by plain field name, whose expression may have been rewritten as a
         * cast to the unpivot column type; left empty when errors existed before casting.
         */
        public final Map<String, UnpivotCompileColumnUpdates.UnpivotInputColumn> inputColumnsToUnpivot;
        // map from unpivotColumnDisplayName to inputColumnDisplayNames
        public final Map<String, Set<String>> unpivotColumnInputColumnMapping;

        /**
         * This is the result of feCompile in Unpivot Compiler.
         *
         * @param nodeId - Unpivot node guid
         * @param expressions - Unpivot node expressions
         */
        private InternalStructure(String nodeId, ImmutableList<ColumnToRowExpression> expressions) {
            this.nodeId = nodeId;
            this.expressions = expressions;

            // The fields are final but the maps are mutable; buildInternalStructure fills them
            // right after construction.
            this.inputColumnsToUnpivot = new HashMap<>();
            this.unpivotColumns = new HashMap<>();
            this.unpivotColumnInputColumnMapping = new HashMap<>();
        }

        /**
         * Converts each input column's expression back to a plain field name; the result is a set,
         * so duplicate names collapse to one.
         */
        private static Set<String> getInputColumnNames(Set<UnpivotCompileColumnUpdates.UnpivotInputColumn> fromColumns) {
            Set<String> inputColumnNames = new HashSet<>();
            for (UnpivotCompileColumnUpdates.UnpivotInputColumn inputColumn : fromColumns) {
                inputColumnNames.add(LogicalField.expressionToName(inputColumn.expr));
            }
            return inputColumnNames;
        }

        /**
         * For each input column, keeps its compiled expression when its type already matches the
         * unpivot column's final type; otherwise rewrites it as a cast to that type and compiles
         * the cast. Results are keyed by field name, so a later input with the same name replaces
         * an earlier one.
         */
        private static Map<String, UnpivotCompileColumnUpdates.UnpivotInputColumn> applyCastToInputFieldExpression(
                HashSet<UnpivotCompileColumnUpdates.UnpivotInputColumn> inputColumns,
                ExpressionCompiler fedExprCompiler,
                String nodeId,
                FieldType finalFieldType,
                EnvironmentTypeProvider typeProvider,
                OutputEndpoint endpoint,
                List<NodePropertyError> errors
        ) throws LoomException {
            Map<String, UnpivotCompileColumnUpdates.UnpivotInputColumn> resultInputColumns = new HashMap<>();
            for (UnpivotCompileColumnUpdates.UnpivotInputColumn fromColumn : inputColumns) {
                CompiledExpression compiledInputFieldExpression = fromColumn.compiledExpr;
                String inputFieldExpression = fromColumn.expr;
                String inputFieldName = LogicalField.expressionToName(inputFieldExpression);

                // detect required cast, construct expression and update accordingly
                if (!finalFieldType.typeRestrictions.isSameType(fromColumn.compiledExpr.getType())) {
                    String outputFieldTypeString = DataTypeCastUtils.getLoomTypeString(finalFieldType.typeRestrictions);
                    inputFieldExpression = DataTypeCastUtils.getCastExpression(inputFieldName, outputFieldTypeString);

                    // The property path embeds both the cast expression and the target type
                    // string, giving each cast its own location for error reporting.
                    String property = String.format(UnpivotCompiler.UNPIVOT_INPUT_COLUMN_PROPERTY_TEMPLATE, inputFieldExpression, outputFieldTypeString);
                    NodeProperty nodeProperty = new NodeProperty(nodeId, property);

                    try {
                        compiledInputFieldExpression = fedExprCompiler.compileExpression(inputFieldExpression, nodeProperty, typeProvider, ExpressionType.Scalar, errors);
                    } catch (ExpressionError e) {
                        // If the cast expression fails to compile, a NULL literal is compiled in
                        // its place so the column still carries a compiled expression.
                        compiledInputFieldExpression = fedExprCompiler.compileExpression("NULL", nodeProperty, typeProvider, ExpressionType.Scalar, errors);
                    }
                }
                // Stores the possibly rewritten expression together with its compiled form under
                // the plain input field name.
                resultInputColumns.put(inputFieldName, new UnpivotCompileColumnUpdates.UnpivotInputColumn(inputFieldExpression, compiledInputFieldExpression));
            }
            return resultInputColumns;
        }

        /**
         * For each new unpivot column, records its final type, records its source input names when
         * it has any, and adds its cast input columns. Casting happens only while the shared error
         * list is still empty, so an error raised by one column's cast stops casting for the
         * columns that follow.
         */
        public static InternalStructure buildInternalStructure(
                ExpressionCompiler fedExprCompiler,
                String nodeId,
                ImmutableList<ColumnToRowExpression> expressions,
                EnvironmentTypeProvider typeProvider,
                Map<String, UnpivotCompileColumnUpdates.UnpivotColumnInfo> unpivotColumnInfoMapping,
                OutputEndpoint endpoint,
                List<NodePropertyError> errors
        ) throws LoomException {
            InternalStructure internalStructure = new InternalStructure(nodeId, expressions);

            for (Map.Entry<String, UnpivotCompileColumnUpdates.UnpivotColumnInfo> entry : unpivotColumnInfoMapping.entrySet()) {
                String unpivotColumnName = entry.getKey();
                UnpivotCompileColumnUpdates.UnpivotColumnInfo unpivotColumnInfo = entry.getValue();
                FieldType finalFieldType = unpivotColumnInfo.unpivotColumnType;
                internalStructure.unpivotColumns.put(unpivotColumnName, finalFieldType);

                // Columns with no source input columns get no entry in
                // unpivotColumnInputColumnMapping.
                if (unpivotColumnInfo.fromColumns != null && unpivotColumnInfo.fromColumns.size() > 0) {
                    internalStructure.unpivotColumnInputColumnMapping.put(unpivotColumnName, getInputColumnNames(unpivotColumnInfo.fromColumns));
                }

                if (errors.size() == 0) { // apply type cast only when there are no frontend errors
                    // errors is checked again on every entry, so it also picks up errors that
                    // applyCastToInputFieldExpression added for earlier columns.
                    internalStructure.inputColumnsToUnpivot.putAll(
                            applyCastToInputFieldExpression(
                                    unpivotColumnInfo.fromColumns,
                                    fedExprCompiler,
                                    nodeId,
                                    finalFieldType,
                                    typeProvider,
                                    endpoint,
                                    errors
                            )
                    );
                }
            }
            return internalStructure;
        }
    }

    public UnpivotCompiler(ExpressionCompiler fedExprCompiler) {
        super(true);
        // Keeps the shared expression compiler; each Unpivot node gets its own compiler instance
        // through create.
        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Maps the Unpivot document class to create, the factory used to build a compiler for each
     * Unpivot node.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(Unpivot.class, UnpivotCompiler::create);
    }

    public static UnpivotCompiler create(
            Node node,
            ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps,
            Optional<Authentication> authentication) {
        // Every argument except the expression compiler is ignored.
        return new UnpivotCompiler(fedExprCompiler);
    }

    /**
     * For each new column, takes the field dependencies of all its source compiled expressions and
     * uses the input types with those names as lineage. It then adds the new type to the output
     * environment and removes each source column by its expression. A null columnUpdates leaves
     * the environment unchanged.
     */
    static void refineOutputTypeEnvironment(
            TypeEnvironment outputTypeEnv,
            TypeEnvironment inputTypeEnv,
            UnpivotCompileColumnUpdates columnUpdates) {
        if  (columnUpdates == null) { return; }

        for (String columnName : columnUpdates.getUnpivotColumnInfoMapping().keySet()) {
            UnpivotCompileColumnUpdates.UnpivotColumnInfo unpivotColumnInfo = columnUpdates.getUnpivotColumnInfoMapping().get(columnName);
            List<CompiledExpression> compiledExpressions = unpivotColumnInfo.fromColumns
                    .stream()
                    .map(column -> column.compiledExpr)
                    .collect(Collectors.toList());

            FieldType outputFieldType;
            if (!compiledExpressions.isEmpty()) {
                List<String> dependentFieldNames = new ArrayList<>();
                for (CompiledExpression compiledExpression : compiledExpressions) {
                    dependentFieldNames.addAll(compiledExpression.getFieldDependencies());
                }
                // Example: if the source expressions depend on fields A and B, the lineage is the
                // input types named A and B, in the order the input environment returns them.
                List<FieldType> dependentFields = inputTypeEnv.getTypes().values()
                        .stream().filter(type -> dependentFieldNames.contains(type.name))
                        .collect(Collectors.toList());
                outputFieldType = unpivotColumnInfo.unpivotColumnType.toBuilder()
                        .setFieldLineage(dependentFields)
                        .build();
            } else {
                // A column with no source columns keeps its collected type as is, with no lineage
                // added.
                outputFieldType = unpivotColumnInfo.unpivotColumnType;
            }
            // The new type is added before its source columns are removed from the output
            // environment.
            outputTypeEnv.addNewType(outputFieldType);
            for (UnpivotCompileColumnUpdates.UnpivotInputColumn removedColumn : unpivotColumnInfo.fromColumns) {
                outputTypeEnv.removeTypeAndMarkNotPresent(removedColumn.expr);
            }
        }
    }

    /**
     * Compiles the bindings of one unpivot expression and returns only that expression's errors.
     * Column bindings remove their input column from the output environment, register a column
     * update and add an IdentifierExpression binding. Literal bindings register a literal update
     * and add a LiteralExpression binding that carries the group name.
     */
    private List<NodePropertyError> processUnpivotBindings(
            int groupIndex,
            int expressionIndex,
            List<UnpivotBinding> bindings,
            FrontendCompilationContext compilationContext,
            UnpivotCompileColumnUpdates columnUpdates,
            List<ColumnToRowBinding> outputColumnToRowBinding) throws LangUserException, MaestroDocumentException {
        List<NodePropertyError> errors = new ArrayList<>();
        // Same endpoint id as feCompile, so column updates and the later lineage override refer to
        // the same output endpoint.
        OutputEndpoint endpoint = OutputEndpoint.of(compilationContext.nodeId, "Default");
        EnvironmentTypeProvider provider = createTypeProvider(compilationContext.inputTypeEnv, compilationContext.outputTypeEnv, endpoint);

        int bindingIndex = 0;
        for (UnpivotBinding binding : bindings) {
            // bindingIndex is advanced on every path, including skipped bindings, so each error
            // path matches the binding's position in the document.
            String newColumnNameProperty = String.format(UNPIVOT_BINDING_NEW_COLUMN_NAME_TEMPLATE, groupIndex, expressionIndex, bindingIndex);
            StringParameter newColumnNameParam = binding.getNewColumnName();
            if (newColumnNameParam == null) {
                // this is an invalid Unpivot node: record an error and skip the binding
                errors.add(new InvalidUnpivotFieldNameInBinding(new TableauErrorCode(-1996609538), newColumnNameProperty, "null"));
                // Advancing before continue keeps the next binding's path index aligned with its
                // position.
                ++bindingIndex;
                continue;
            }

            // Parameter values are resolved against the current parameter scope, so bindings may
            // use parameters.
            String newColumnName = newColumnNameParam.getValue(compilationContext.parameterScope);
            // A binding that is neither a column nor a literal binding adds nothing but still
            // advances the index.
            if (binding instanceof UnpivotColumnBinding) {
                String columnNameProperty = String.format(UNPIVOT_BINDING_COLUMN_NAME_TEMPLATE, groupIndex, expressionIndex, bindingIndex);
                StringParameter columnNameParam = ((UnpivotColumnBinding) binding).getColumnName();
                if (columnNameParam == null) {
                    // this is an invalid Unpivot node: record an error and skip the binding
                    errors.add(new RequiredPropertyMissing(new TableauErrorCode(-1439787098), columnNameProperty, compilationContext.nodeId));
                    ++bindingIndex;
                    continue;
                }
                String columnName = columnNameParam.getValue(compilationContext.parameterScope);

                // remove the unpivoted input column from the output type environment
                compilationContext.outputTypeEnv.removeTypeAndMarkNotPresent(columnName);

                // The binding's own path is used as the location for compiling its column
                // reference.
                String property = String.format(UNPIVOT_BINDING_PROPERTY_TEMPLATE, groupIndex, expressionIndex, bindingIndex);
                NodeProperty nodeProperty = new NodeProperty(compilationContext.nodeId, property);
                // The plain column name is turned into a field-reference expression before
                // compiling it against the type provider.
                String columnNameExpression = LogicalField.nameToExpression(columnName);
                CompiledExpression compiledColumnExpression = null;
                try {
                    compiledColumnExpression = fedExprCompiler.compileExpression(columnNameExpression, nodeProperty, provider, ExpressionType.Scalar, errors);
                } catch (ExpressionError e) {
                    // A failed reference is compiled as NULL so the input column still has a
                    // compiled expression.
                    compiledColumnExpression = fedExprCompiler.compileExpression("NULL", nodeProperty, provider, ExpressionType.Scalar, errors);
                }

                UnpivotCompileColumnUpdates.UnpivotInputColumn inputColumn = new UnpivotCompileColumnUpdates.UnpivotInputColumn(columnNameExpression, compiledColumnExpression);
                // Registers this input as a source of newColumnName; these updates later drive
                // refineOutputTypeEnvironment and buildInternalStructure.
                columnUpdates.addColumnBindingUpdate(newColumnName, inputColumn, endpoint);

                // Records the plain input column name, not the expression, as the binding's value.
                outputColumnToRowBinding.add(new ColumnToRowBinding(newColumnName, columnName, ColumnToRowBindingType.IdentifierExpression));

            } else if (binding instanceof UnpivotLiteralBinding) {
                StringParameter newGroupNameParam = ((UnpivotLiteralBinding) binding).getGroupName();
                String property = String.format(UNPIVOT_LITERAL_BINDING_PROPERTY_TEMPLATE, groupIndex, expressionIndex, bindingIndex);
                if (newGroupNameParam == null) {
                    // this is an invalid Unpivot node: record an error and skip the binding
                    errors.add(new InvalidUnpivotLiteralBinding(new TableauErrorCode(1518281723), property, "null"));
                    ++bindingIndex;
                    continue;
                }
                // The group name is the literal value stored in the binding's new column.
                String newGroupName = newGroupNameParam.getValue(compilationContext.parameterScope);

                columnUpdates.addLiteralBindingUpdate(newColumnName, endpoint);

                outputColumnToRowBinding.add(new ColumnToRowBinding(newColumnName, newGroupName, ColumnToRowBindingType.LiteralExpression));
            }
            ++bindingIndex;
        }
        return errors;
    }

    /**
     * Returns the largest binding count among the expressions, or 0 for an empty list.
     */
    private int getMaxBindingCount(List<UnpivotExpression> expressions) {
        int maxBindingCount = 0;
        for (UnpivotExpression unpivotExpression : expressions) {
            maxBindingCount = Math.max(maxBindingCount, unpivotExpression.getBindings().size());
        }
        return maxBindingCount;
    }

    private void processUnpivotExpressions(
            int groupIndex,
            List<UnpivotExpression> expressions,
            FrontendCompilationContext compilationContext,
            UnpivotCompileColumnUpdates columnUpdates,
            List<ColumnToRowExpression> compiledExpressions,
            List<NodePropertyError> errors) throws LangUserException, MaestroDocumentException {
        // Example: expressions with 3, 3 and 2 bindings give a maximum of 3, so only the first two
        // are compiled; the third is skipped but still advances expressionIndex.
        int maxBindingCount = getMaxBindingCount(expressions);

        int expressionIndex = 0;
        for (UnpivotExpression expression : expressions) {
            // skip empty expressions and those with fewer bindings than the largest one
            if (expression.getBindings().size() == 0 || expression.getBindings().size() < maxBindingCount) {
                ++expressionIndex;
                continue;
            }

            List<ColumnToRowBinding> compiledBindings = new ArrayList<>();
            List<NodePropertyError> bindingErrors = processUnpivotBindings(
                    groupIndex,
                    expressionIndex,
                    expression.getBindings(),
                    compilationContext,
                    columnUpdates,
                    compiledBindings);

            // Binding errors always go into the caller's list, but changes already made to the
            // output environment and columnUpdates by this expression's valid bindings are kept.
            errors.addAll(bindingErrors);

            if (bindingErrors.size() == 0) {
                // An expression becomes a ColumnToRowExpression only when all of its bindings
                // compiled without error.
                compiledExpressions.add(new ColumnToRowExpression(ImmutableList.copyOf(compiledBindings)));
            }

            ++expressionIndex;
        }
    }

    private UnpivotCompileColumnUpdates processUnpivotGroups(
            List<UnpivotGroup> unpivotGroups,
            FrontendCompilationContext compilationContext,
            List<ColumnToRowExpression> compiledExpressions,
            List<NodePropertyError> errors) throws LangUserException, MaestroDocumentException {

        int groupIndex = 0;
        // One columnUpdates object is shared by every group and expression, so updates for the
        // same new column name from different groups are collected in the same place.
        UnpivotCompileColumnUpdates columnUpdates = new UnpivotCompileColumnUpdates();
        for (UnpivotGroup unpivotGroup : unpivotGroups) {
            List<UnpivotExpression> unpivotExpressions = unpivotGroup.getExpressions();
            processUnpivotExpressions(
                    groupIndex,
                    unpivotExpressions,
                    compilationContext,
                    columnUpdates,
                    compiledExpressions,
                    errors);

            ++groupIndex;
        }

        return columnUpdates;
    }

    // Overrides the lineage of the first literal column (Pivot) with the lineage of the first value column
    // found in the first expression of the first group.
    private void updateLineageForFirstLiteralColumn(
            ParameterScope parameterScope,
            TypeEnvironment outputTypeEnv,
            OutputEndpoint endpoint,
            List<UnpivotGroup> unpivotGroups) throws LoomException {
        // Early exit if no expressions are in Pivot
        if (unpivotGroups.isEmpty() || unpivotGroups.get(0).getExpressions().isEmpty()) {
            return;
        }

        // Only the first expression of the first group is scanned; the first column binding and
        // the first literal binding are picked by their new column names.
        String firstColumnName = null;
        String firstLiteralName = null;
        boolean foundColumnAndLiteral = false;
        // Get all bindings for the first group and first expression
        List<UnpivotBinding> bindings = unpivotGroups.get(0).getExpressions().get(0).getBindings();

        for (UnpivotBinding binding : bindings) {
            // Null bindings and bindings with no new column name are skipped rather than failing.
            if (binding == null || binding.getNewColumnName() == null) { continue; }

            if (binding instanceof UnpivotColumnBinding && firstColumnName == null) {
                firstColumnName = binding.getNewColumnName().getValue(parameterScope);
            }

            if (binding instanceof UnpivotLiteralBinding && firstLiteralName == null) {
                firstLiteralName = binding.getNewColumnName().getValue(parameterScope);
            }

            // Scanning stops as soon as both names are found.
            if (firstColumnName != null && firstLiteralName != null) {
                foundColumnAndLiteral = true;
                break;
            }
        }

        if (!foundColumnAndLiteral) {
            // Nothing to override: no value column or no literal column was found in the first expression
            return;
        }

        // Get first value column
        FieldType firstColumn = outputTypeEnv.getType(firstColumnName);

        // Override lineage for the first literal column
        List<FieldType> previousFieldsForFirstValueColumn = firstColumn.fieldLineage;
        // Copies the value column's lineage onto the literal column, marks this node's endpoint as
        // where the literal column was introduced, and replaces the existing entry.
        FieldType outputLiteralColumn = outputTypeEnv.getType(firstLiteralName).toBuilder()
                .setFieldLineage(previousFieldsForFirstValueColumn)
                .setEndpointIntroduced(endpoint)
                .build();
        outputTypeEnv.overrideType(outputLiteralColumn);
    }

    @Override
    protected InternalStructure feCompile(
            ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo,
            List<NodePropertyError> errors,
            Node node,
            Path docPath) throws LoomException {
        // The registration ties this compiler to Unpivot nodes, which is what this cast relies on.
        Unpivot unpivotNode = (Unpivot) node;
        List<ColumnToRowExpression> compiledExpressions = new ArrayList<>();
        // Bundles both environments, the parameter scope and the node id for the binding passes.
        FrontendCompilationContext compilationContext = new FrontendCompilationContext(inputTypeEnv, outputTypeEnv, parameterScope, node.getId());

        List<UnpivotGroup> unpivotGroups = unpivotNode.getUnpivotGroups();

        // Order matters: the binding passes remove input columns and collect updates, the output
        // environment then gains the new types and lineage, and only then is a type provider built
        // over the updated environment for casting.
        UnpivotCompileColumnUpdates columnUpdates = processUnpivotGroups(unpivotGroups, compilationContext, compiledExpressions, errors);
        refineOutputTypeEnvironment(outputTypeEnv, inputTypeEnv, columnUpdates);
        OutputEndpoint endpoint = OutputEndpoint.of(compilationContext.nodeId, "Default");
        updateLineageForFirstLiteralColumn(parameterScope, outputTypeEnv, endpoint, unpivotGroups);
        // The provider is created after the environment updates so that cast compilation sees the
        // unpivot column types.
        EnvironmentTypeProvider provider = createTypeProvider(compilationContext.inputTypeEnv, compilationContext.outputTypeEnv, endpoint);

        // Casting inside buildInternalStructure is skipped when errors already holds front-end
        // errors.
        return InternalStructure.buildInternalStructure(
                fedExprCompiler,
                unpivotNode.getId(),
                ImmutableList.copyOf(compiledExpressions),
                provider,
                columnUpdates.getUnpivotColumnInfoMapping(),
                endpoint,
                errors
        );
    }

    @Override
    protected boolean refine(
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            InternalStructure nodeInfo,
            List<NodePropertyError> errors) throws LoomException {
        // no refinement is performed
        return false;
    }

    /**
     * Removes the connection metadata key type properties from this node's properties.
     */
    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId, InternalStructure nodeInfo) {
        // Removes the keysTypes properties listed by SimpleConnectionMetadataProvider for this
        // node id from the node properties.
        return flowNodeProperties.removeProperties(nodeId, SimpleConnectionMetadataProvider.keysTypes);
    }

    /**
     * Build new UnpivotEntity where Columns are from the build entry definition (bindings).
     *
     * internalResults.inputColumnsToUnpivot is used to update the underlying entity and
     * internalResults.unpivotColumns is used to update the output fields.
     *
     * @param logicalModelInput - Logical Model before compilation
     * @param outputTypeEnv - output type environment (unused)
     * @param internalResults - Internal structure result of front end compiler
     * @return Transformed LM
     */
    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults) throws LoomException {
        // outputTypeEnv is not used; everything needed comes from the front-end result.
        return unpivotBackendCompile(logicalModelInput, internalResults);
    }

    /**
     * Build new UnpivotEntity with the unpivot columns along with the removed input columns and the unpivot expressions
     * @param logicalModelInput - Logical Model before compilation
     * @param internalResults - Internal structure result of front end compiler
     * @return {@link LogicalModel}
     */
    static LogicalModel unpivotBackendCompile(LogicalModel logicalModelInput, InternalStructure internalResults ) {
        // Builds the underlying entity from the input entity, the cast input columns and a
        // collation map, then wraps it in an UnpivotEntity with the new output fields and the
        // compiled expressions.
        Entity inputEntity = logicalModelInput.getEntity();

        Map<String, FieldType> newColumns = internalResults.unpivotColumns;
        // Removed inputs are the keys of inputColumnsToUnpivot, which stays empty when front-end
        // errors stopped casting.
        Set<String> removedColumnNames = internalResults.inputColumnsToUnpivot.keySet();

        // build input column collation map
        Map<String, String> inputColumnCollationMap = UnpivotCompilerUtils.buildInputColumnCollationMap(
                newColumns,
                internalResults.unpivotColumnInputColumnMapping,
                inputEntity.getFields());

        // build underlying entity
        Entity underlyingEntity = UnpivotCompilerUtils.buildUnderlyingEntity(
                logicalModelInput.getEntity(),
                internalResults.inputColumnsToUnpivot,
                inputColumnCollationMap,
                internalResults.nodeId);

        // The entity is created under the name "Unpivot" over the underlying entity and is tagged
        // with this node's id.
        UnpivotEntityBuilder entityBuilder = UnpivotEntity.builder("Unpivot", underlyingEntity);
        entityBuilder.addAssociatedNodeId(internalResults.nodeId);

        // update unpivotBuilder with lineage info
        UnpivotCompilerUtils.updateUnpivotBuilderOutputFields(
                internalResults.nodeId,
                entityBuilder,
                newColumns,
                ImmutableList.copyOf(removedColumnNames));

        // update unpivot expressions
        entityBuilder.setExpressions(internalResults.expressions);

        // The resulting model holds only the new unpivot entity, which wraps the input entity as
        // its underlying entity.
        UnpivotEntity newEntity = entityBuilder.build();

        return new LogicalModel(newEntity);
    }
}
