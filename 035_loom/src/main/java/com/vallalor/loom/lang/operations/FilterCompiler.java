/*
 * Compiles a filter node: the frontend step turns the node's filter expression into a compiled
 * expression, and the backend step attaches it as a user filter to the incoming entity. feCompile
 * resolves the expression text through the parameter scope and passes it to compileFilter.
 * compileFilter compiles the text, falling back to the constant false filter if it fails. It then
 * re-emits each input field the expression reads into the output type environment, stamped with
 * this node's endpoint. The resulting InternalStructure is what refine, getFieldDependencies and
 * beCompile all read.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.FilterOperation;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityHelpers;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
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
import java.util.Set;
import java.util.stream.Collectors;

public class FilterCompiler extends OneInOneOutNodeCompiler<FilterCompiler.InternalStructure> implements FieldDependencyGenerator<FilterCompiler.InternalStructure> {

    /**
     * Expression text used both when the node has no filter expression and when the given one
     * fails to compile, so a compiled boolean expression exists in every case that returns
     * normally.
     */
    public static final String FALSE_FILTER_EXPR = "false";

    /**
     * Expression compiler supplied at construction; compileFilter uses it for the user's text and
     * for the fallback.
     */
    protected final ExpressionCompiler fedExprCompiler;

    /**
     * Frontend result carried from feCompile to refine, getFieldDependencies and beCompile; both
     * constructors reject a null compiled expression with a NullPointerException carrying the
     * given message.
     */
    protected static class InternalStructure {
        protected final String nodeId;
        protected final String filterExpression;
        protected final CompiledExpression compiledFilterExpression;
        protected final Map<String, String> generatedExpressionAttributes;

        /**
         * Starts with its own empty, mutable attribute map.
         */
        public InternalStructure(String nodeId, String filterExpression, CompiledExpression columnExpression) {
            Preconditions.checkNotNull(columnExpression, "CompiledExpression cannot be null in FilterCompiler.InternalStructure");
            this.nodeId = nodeId;
            this.filterExpression = filterExpression;
            this.compiledFilterExpression = columnExpression;
            this.generatedExpressionAttributes = new HashMap<>();
        }

        /**
         * Keeps the caller's map reference without copying, so later changes the caller makes to
         * that map are seen here.
         */
        public InternalStructure(String nodeId, String filterExpression, CompiledExpression columnExpression,
                                 Map<String, String> generatedExpressionAttributes) {
            Preconditions.checkNotNull(columnExpression, "CompiledExpression cannot be null in FilterCompiler.InternalStructure");
            this.nodeId = nodeId;
            this.filterExpression = filterExpression;
            this.compiledFilterExpression = columnExpression;
            this.generatedExpressionAttributes = generatedExpressionAttributes;
        }
    }

    /**
     * Dependencies come from the compiled form, so after a fallback they describe the constant
     * false expression rather than the stored text.
     */
    @Override
    public Set<String> getFieldDependencies(InternalStructure nodeInfo) {
        return nodeInfo.compiledFilterExpression.getFieldDependencies();
    }

    public FilterCompiler(ExpressionCompiler fedExprCompiler) {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Maps FilterOperation to create, so the registry builds this compiler for filter nodes.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(
                FilterOperation.class, FilterCompiler::create
        );
    }

    /**
     * Only the expression compiler is used; the node, metadata provider, display props and
     * authentication are ignored.
     */
    public static FilterCompiler create(Node node,
                                        ExpressionCompiler fedExprCompiler,
                                        ConnectionMetadataProvider connectionMetadataProvider,
                                        DisplayProps displayProps,
                                        Optional<Authentication> authentication) {
        return new FilterCompiler(fedExprCompiler);
    }

    /**
     * Convenience overload that supplies a fresh empty attribute map.
     */
    protected InternalStructure compileFilter(String filterExpression, TypeEnvironment inputTypeEnv,
                                              TypeEnvironment outputTypeEnv, List<NodePropertyError> errors, Node node) throws LoomException {
        return compileFilter(filterExpression, inputTypeEnv, outputTypeEnv, errors, node, new HashMap<>());
    }

    protected InternalStructure compileFilter(String filterExpression, TypeEnvironment inputTypeEnv,
                                              TypeEnvironment outputTypeEnv, List<NodePropertyError> errors,
                                              Node node, Map<String, String> generatedFilterAttributes) throws LoomException {
        // The node's "Default" output endpoint, used to build the type provider, passed to
        // expression compilation, and set as the introducing endpoint on dependent fields.
        OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");

        EnvironmentTypeProvider typeProvider = createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint);
        CompiledExpression compiledColumnExpression = null;
        // Only ExpressionError triggers the fallback, and an exception from compiling the fallback
        // itself propagates; both attempts share the same errors list.
        try {
            compiledColumnExpression = CompilerUtilities.compileFilterExpression(fedExprCompiler, filterExpression, typeProvider, errors, endpoint);
        } catch (ExpressionError e) {
            // Fall back to the constant false filter when the expression does not compile
            compiledColumnExpression = CompilerUtilities.compileFilterExpression(fedExprCompiler, FALSE_FILTER_EXPR, typeProvider, errors, endpoint);
        }
        // Copied into a final local because the lambda below needs an effectively final variable.
        final CompiledExpression finalCompiledExpression = compiledColumnExpression;
        // Keeps input fields whose name is in the expression's dependencies; for example, with
        // inputs A, B and C and an expression reading only A, only A is rebuilt with this endpoint
        // and overridden in outputTypeEnv.
        List<FieldType> dependentFields = inputTypeEnv.getTypes().values().stream()
                .filter(fieldType -> finalCompiledExpression.getFieldDependencies().contains(fieldType.name))
                .collect(Collectors.toList());
        for (FieldType ft : dependentFields) {
            outputTypeEnv.overrideType(ft.toBuilderWithLineage()
                    .setEndpointIntroduced(endpoint)
                    .build());
        }
        // The stored text is the resolved input text even when the compiled expression is the
        // false fallback.
        return new InternalStructure(node.getId(), filterExpression, compiledColumnExpression, generatedFilterAttributes);
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                          TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo,
                                          List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        // The cast relies on register routing only FilterOperation nodes here; any other node type
        // throws ClassCastException.
        FilterOperation filter = (FilterOperation) node;
        String filterExpression = FALSE_FILTER_EXPR;
        // A missing expression is reported at "/filterExpression" but compilation still proceeds
        // with "false", so callers still get a usable InternalStructure.
        if (filter.getFilterExpression() == null) {
            errors.add(new RequiredPropertyMissing(new TableauErrorCode(1154264866), "/filterExpression", node.getId()));
        } else {
            // Resolved through the parameter scope, so the compiled text is the
            // parameter-substituted value.
            filterExpression = filter.getFilterExpression().getValue(parameterScope);
        }

        return compileFilter(filterExpression, inputTypeEnv, outputTypeEnv, errors, node);
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo, List<NodePropertyError> errors) throws LoomException {
        // Restricts the compiled expression to boolean and returns whatever that refinement
        // reports.
        return nodeInfo.compiledFilterExpression.refine(TypeRestrictions.BOOLEAN);
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId, InternalStructure nodeInfo) {
        // A filter leaves the node properties as they are.
        return flowNodeProperties;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults) throws LoomException {
        Entity entity = logicalModelInput.getEntity();
        String nodeId = internalResults.nodeId;
        String expression = internalResults.filterExpression;
        CompiledExpression compiledExpression = internalResults.compiledFilterExpression;

        // Pairs the compiled expression and its text with the fields of the incoming entity, under
        // this node's id.
        UserFilter userFilter = new UserFilter(nodeId, compiledExpression, expression, entity.getFields());

        // Wraps the input entity in an isolated calculated-entity builder; if that builder has no
        // name or an empty one, it takes the input entity's name.
        CalculatedEntityBuilder ceb = CalculatedEntityHelpers.toIsolatedCalculatedEntityBuilder(logicalModelInput.getEntity());
        if (ceb.getName()==null || ceb.getName().isEmpty()){
            ceb.setName(logicalModelInput.getEntity().getName());
        }
        ceb.addAssociatedNodeId(internalResults.nodeId);
        ceb.addFilter(userFilter);
        Entity newEntity = ceb.build();
        // The returned model holds only the newly built entity, which carries this node's id and
        // the filter.
        return new LogicalModel(newEntity);
    }

}
