package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.SimpleUnion;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperUnion;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

public class SuperUnionCompiler
    extends SuperNodeCompiler
{
    /**
     * The input names are fixed when the compiler is built, so each SuperUnion node gets a
     * compiler of its own.
     */
    public SuperUnionCompiler(final SuperUnion superUnion)
    {
        super(getInputNamespaces(superUnion), DEFAULT_NAME_LIST);
    }

    private static ImmutableList<String> getInputNamespaces(SuperUnion superUnion)
    {
        if (superUnion != null &&
            superUnion.getActionNode() != null &&
            superUnion.getActionNode() instanceof SimpleUnion) {
            // Get names from action node when we can
            return SimpleUnionCompiler.getInputNodeList((SimpleUnion)superUnion.getActionNode());
        }
        return DEFAULT_NAME_LIST;
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register()
    {
        return ImmutableMap.of(SuperUnion.class, (CreationFunction)SuperUnionCompiler::create);
    }

    /**
     * Unlike the other super node compilers shown here, create reads the node: it casts the node
     * to SuperUnion and passes it on, so register must map only SuperUnion here.
     */
    public static SuperUnionCompiler create(
        Node node,
        ExpressionCompiler fedExprCompiler,
        ConnectionMetadataProvider connectionMetadataProvider,
        DisplayProps displayProps,
        Optional<Authentication> authentication)
    {
        return new SuperUnionCompiler((SuperUnion)node);
    }
}
