package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2018_3_4.SuperUnpivotExtended;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

/**
 * The purpose of this class is to provide compilation of SuperUnpivotExtended nodes.
 */
public class SuperUnpivotExtendedCompiler
    extends SuperNodeCompiler
{
    /**
     * Uses DEFAULT_NAME_LIST both for the inputs and for the outputs.
     */
    public SuperUnpivotExtendedCompiler()
    {
        super(DEFAULT_NAME_LIST, DEFAULT_NAME_LIST);
    }

    /**
     * One-entry immutable map from SuperUnpivotExtended to create, so a lookup by node class finds
     * this compiler.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register()
    {
        return ImmutableMap.of(SuperUnpivotExtended.class,  (CreationFunction) SuperUnpivotExtendedCompiler::create);
    }

    /**
     * The node, metadata, display properties and authentication are all unused; each call returns
     * a fresh compiler.
     */
    public static SuperUnpivotExtendedCompiler create(
        Node node,
        ExpressionCompiler fedExprCompiler,
        ConnectionMetadataProvider connectionMetadataProvider,
        DisplayProps displayProps,
        Optional<Authentication> authentication)
    {
        return new SuperUnpivotExtendedCompiler();
    }
}
