package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperTransform;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

/**
 * The purpose of this class is to provide compilation of SuperTransform nodes.
 *
 * A SuperTransform carries only annotations placed before the action; the ActionNode is not supplied.
 */
public class SuperTransformCompiler
    extends SuperNodeCompiler
{
    /**
     * Default name lists are used for both inputs and outputs.
     */
    public SuperTransformCompiler()
    {
        super(DEFAULT_NAME_LIST, DEFAULT_NAME_LIST);
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register()
    {
        return ImmutableMap.of(SuperTransform.class, (CreationFunction)SuperTransformCompiler::create);
    }

    /**
     * Rejects an invalid node with UnsupportedOperationException before any inherited compilation
     * begins; a valid node is compiled exactly as the base class would compile it.
     */
    @Override
    public FrontendResults<SuperNodeCompiler.InternalStructure> frontendCompile(
        FrontendCompileContext frontendCompileContext,
        FlowEditSession flowEditSession) throws LoomException,
                                                UnsupportedOperationException
    {
        Node node = frontendCompileContext.getNode();
        // The cast to SuperNode relies on register mapping only SuperTransform to this compiler.
        SuperNode superNode = (SuperNode)node;

        if (!isSuperTransformValid(superNode)) {
            throw new UnsupportedOperationException(
                "SuperTransform nodes must have a null action node " +
                "and may only have beforeActionAnnotations");
        }
        return super.frontendCompile(frontendCompileContext, flowEditSession);
    }

    /**
     * A node is valid when it has no action node and no after-action annotations. A null list and
     * an empty list both count as none, and before-action annotations are not examined.
     */
    private static boolean isSuperTransformValid(SuperNode node)
    {
        if (node.getActionNode() != null) {
            return false;
        }
        if (node.getAfterActionAnnotations() != null && !node.getAfterActionAnnotations().isEmpty()) {
            return false;
        }
        return true;
    }

    public static SuperTransformCompiler create(
        Node node,
        ExpressionCompiler fedExprCompiler,
        ConnectionMetadataProvider connectionMetadataProvider,
        DisplayProps displayProps,
        Optional<Authentication> authentication)
    {
        return new SuperTransformCompiler();
    }
}
