package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperJoin;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

/**
 * The purpose of this class is to provide compilation of SuperJoin nodes.
 */
public class SuperJoinCompiler
    extends SuperNodeCompiler
{
    /**
     * The two input names, "Left" then "Right", replace the default input list; the output side
     * keeps DEFAULT_NAME_LIST.
     */
    public SuperJoinCompiler()
    {
        super(ImmutableList.of("Left", "Right"), DEFAULT_NAME_LIST);
    }

    /**
     * Maps SuperJoin to create, so a lookup by node class finds this compiler.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register()
    {
        return ImmutableMap.of(SuperJoin.class,  (CreationFunction) SuperJoinCompiler::create);
    }

    /**
     * Ignores all its arguments, so every SuperJoin node gets an identical compiler with the same
     * fixed input names.
     */
    public static SuperJoinCompiler create(
        Node node,
        ExpressionCompiler fedExprCompiler,
        ConnectionMetadataProvider connectionMetadataProvider,
        DisplayProps displayProps,
        Optional<Authentication> authentication)
    {
        return new SuperJoinCompiler();
    }
}
