/*
 * Compiles a sort node in two phases. The front end (feCompile) checks that the node lists its
 * sort primitives, then compileSorts compiles each primitive's expression text against the input
 * and output type environments and pairs it with its ascending flag. The result is an
 * InternalStructure holding the node id and the ordered sort list, and every later step receives
 * it. The back end (beCompile) copies that list onto a calculated form of the input entity and
 * tags the entity with the node id. getFieldDependencies reads the same list to report which
 * fields the sort expressions use.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.SortPrimitive;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.SortOperation;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.SortOrder;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Node compiler for SortOperation
 */
public class SortCompiler extends OneInOneOutNodeCompiler<SortCompiler.InternalStructure> implements FieldDependencyGenerator<SortCompiler.InternalStructure> {

    /**
     * Front-end result that getFieldDependencies, refine, refineNodeProperties and beCompile all
     * receive: the sort node's id and its sort orders, in the order the node lists them.
     */
    static class InternalStructure {
        final String nodeId;
        final List<SortOrder> sortOrder;

        public InternalStructure(String nodeId, List<SortOrder> sortOrder) {
            // Only the list is checked for null. The node id is stored as given, and an empty list
            // is accepted, so a node with no primitives reaches the back end with an empty sort
            // order.
            Preconditions.checkNotNull(sortOrder, "CompiledExpressions cannot be null in SortCompiler.InternalStructure");
            this.nodeId = nodeId;
            this.sortOrder = sortOrder;
        }
    }

    /**
     * Unions the field dependencies of every compiled sort expression into a new HashSet, so a
     * field used by several sorts appears once. For example, sorts depending on {A} and on {A, B}
     * yield {A, B}, and an empty sort list yields an empty set.
     */
    @Override
    public Set<String> getFieldDependencies(InternalStructure nodeInfo) {
        Set<String> retVal = new HashSet<>();
        for(SortOrder se : nodeInfo.sortOrder) {
            retVal.addAll(se.getCompiledExpression().getFieldDependencies());
        }
        return retVal;
    }

    /**
     * Constructor for SortCompiler that takes the expression compiler used for sort expressions.
     */
    public SortCompiler(ExpressionCompiler fedExprCompiler) {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Immutable map with one entry, from the SortOperation node class to create, so a lookup by
     * node class builds this compiler.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(SortOperation.class, (CreationFunction) SortCompiler::create);
    }

    /**
     * Keeps only the expression compiler and ignores the node, connection metadata, display
     * properties and authentication, so the compiler holds no per-node state.
     */
    public static SortCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                      ConnectionMetadataProvider connectionMetadataProvider,
                                      DisplayProps displayProps,
                                      Optional<Authentication> authentication) {
        return new SortCompiler(fedExprCompiler);
    }

    /**
     * Used by compileSorts for every sort expression; it is set once in the constructor.
     */
    private final ExpressionCompiler fedExprCompiler;

    /**
     * Type safe helper function to compile sort expressions
     *
     * @param sortPrimitives the sort primitive properties from the node
     * @param inputTypeEnv   the type environment accessible to an AST
     * @param outputTypeEnv  the output type environment of the node
     * @param errors         an error output parameter
     * @param node           the sort node being compiled
     * @return the node id together with the compiled sort orders
     * @throws LoomException an exception encapsulating all front end errors
     */
    protected InternalStructure compileSorts(
            List<SortPrimitive> sortPrimitives,
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            List<NodePropertyError> errors,
            Node node) throws LoomException {
        // Every expression of this node is compiled against this one endpoint, which is built from
        // the node id and the output name "Default".
        OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
        // One type provider, built from both type environments, is shared by all of this node's
        // expressions.
        EnvironmentTypeProvider typeProvider = createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint);
        List<SortOrder> sortOrders = new ArrayList<>();
        // Primitives are handled in list order and each adds exactly one SortOrder, so sortOrders
        // lines up index for index with sortPrimitives.
        for (SortPrimitive sortPrimitive : sortPrimitives) {
            String sortExpression = sortPrimitive.getSortExpression();
            // The caller's errors list is passed through, so any compile problems for this
            // expression are added to it.
            CompiledExpression compiledSortExpression = CompilerUtilities.compileSortExpression(
                    fedExprCompiler, sortExpression, typeProvider, errors, endpoint);
            // The original expression text is kept next to its compiled form, together with the
            // primitive's ascending flag.
            sortOrders.add(new SortOrder(sortExpression, compiledSortExpression, sortPrimitive.isAscending()));
        }
        return new InternalStructure(node.getId(), sortOrders);
    }

    @Override
    protected SortCompiler.InternalStructure feCompile(
            ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo,
            List<NodePropertyError> errors,
            Node node, Path docPath) throws LoomException {

        // The cast holds because register maps only SortOperation to this compiler. Any other node
        // type here would throw ClassCastException.
        SortOperation sort = (SortOperation) node;

        // A missing list stops compilation with RequiredPropertyMissing at this node's
        // "/sortExpressions" path. An empty list passes this check and yields no sort orders.
        if (sort.getSortPrimitives() == null) {
            throw new RequiredPropertyMissing(new TableauErrorCode(108475872), "/sortExpressions", node.getId());
        }

        List<SortPrimitive> sortPrimitives = sort.getSortPrimitives();

        // parameterScope, nodeChangeInfo and docPath are not used; the node alone supplies the id
        // for the endpoint and for the result.
        return compileSorts(sortPrimitives, inputTypeEnv, outputTypeEnv, errors, node);
    }

    /**
     * Does no work and returns false, whatever the sort orders are.
     */
    @Override
    protected boolean refine(
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            SortCompiler.InternalStructure nodeInfo,
            List<NodePropertyError> errors) throws LoomException {
        return false;
    }

    /**
     * Returns the node properties unchanged; the sort orders add nothing to them.
     */
    @Override
    protected FlowNodeProperties refineNodeProperties(
            FlowNodeProperties flowNodeProperties,
            String nodeId,
            SortCompiler.InternalStructure nodeInfo) {
        return flowNodeProperties;
    }

    /**
     * Builds the output model from the input entity: the front end's sort orders become the
     * entity's sort order, and the node id is recorded on it. outputTypeEnv is not consulted.
     */
    @Override
    protected LogicalModel beCompile(
            LogicalModel logicalModelInput,
            TypeEnvironment outputTypeEnv,
            SortCompiler.InternalStructure internalResults) throws LoomException {

        final Entity entity = logicalModelInput.getEntity();
        final List<SortOrder> sortOrder = internalResults.sortOrder;

        // The sort order and node id are set on the builder that assureCalculatedBuilder returns
        // for the input entity, and build then yields the entity that the new model holds.
        Entity newEntity = CalculatedEntity.assureCalculatedBuilder(entity)
                .setSortOrder(sortOrder)
                .addAssociatedNodeId(internalResults.nodeId)
                .build();

        // The returned model holds only the rebuilt entity.
        return new LogicalModel(newEntity);
    }
}
