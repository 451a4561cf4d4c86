package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperAggregate;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

/**
 * The purpose of this class is to provide compilation of SuperAggregate nodes.
 */
public class SuperAggregateCompiler
    extends SuperNodeCompiler
{
    /**
     * Passes DEFAULT_NAME_LIST as both the input and the output name list, the same setup the
     * pivot, new-rows, transform and unpivot compilers use.
     */
    public SuperAggregateCompiler()
    {
        super(DEFAULT_NAME_LIST, DEFAULT_NAME_LIST);
    }

    /**
     * Maps SuperAggregate to create, so a lookup by node class builds this compiler.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register()
    {
        return ImmutableMap.of(SuperAggregate.class, (CreationFunction)SuperAggregateCompiler::create);
    }

    /**
     * Every argument is ignored; each call returns a fresh compiler with the default names.
     */
    public static SuperAggregateCompiler create(
        Node node,
        ExpressionCompiler fedExprCompiler,
        ConnectionMetadataProvider connectionMetadataProvider,
        DisplayProps displayProps,
        Optional<Authentication> authentication)
    {
        return new SuperAggregateCompiler();
    }
}
