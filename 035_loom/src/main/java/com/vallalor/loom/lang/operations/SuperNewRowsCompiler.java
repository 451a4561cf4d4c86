package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2021_3_1.SuperNewRows;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

/**
 * The purpose of this class is to provide compilation of SuperNewRows nodes.
 */
public class SuperNewRowsCompiler
    extends SuperNodeCompiler
{
    /**
     * DEFAULT_NAME_LIST is passed for the input names and again for the output names.
     */
    public SuperNewRowsCompiler()
    {
        super(DEFAULT_NAME_LIST, DEFAULT_NAME_LIST);
    }

    /**
     * One-entry immutable map from SuperNewRows to create, used for lookup by node class.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register()
    {
        return ImmutableMap.of(SuperNewRows.class,  (CreationFunction) SuperNewRowsCompiler::create);
    }

    /**
     * The node and the other arguments are unused; a new default-named compiler is returned.
     */
    public static SuperNewRowsCompiler create(
        Node node,
        ExpressionCompiler fedExprCompiler,
        ConnectionMetadataProvider connectionMetadataProvider,
        DisplayProps displayProps,
        Optional<Authentication> authentication)
    {
        return new SuperNewRowsCompiler();
    }
}
