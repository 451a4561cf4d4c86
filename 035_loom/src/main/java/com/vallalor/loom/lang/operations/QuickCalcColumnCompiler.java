/*
 * Registers a compiler for QuickCalcColumn nodes that adds nothing of its own. All compiling is
 * inherited from ModifyColumnCompiler, and the class only supplies the registration map and a
 * factory that passes in the expression compiler.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

import javax.annotation.concurrent.Immutable;

/**
 * Compiler for QuickCalcColumn nodes. Reuses {@link ModifyColumnCompiler} implementations
 * for calc column nodes since it is similar to the general form of calc column nodes.
 */
@Immutable
public class QuickCalcColumnCompiler extends ModifyColumnCompiler {
    public QuickCalcColumnCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }
    /**
     * Maps the QuickCalcColumn node class to the create factory, so nodes of that class are built
     * through it.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(QuickCalcColumn.class, QuickCalcColumnCompiler::create);
    }

    /**
     * Only the expression compiler is used; the node and the other arguments are accepted so that
     * the method reference fits CreationFunction.
     */
    public static QuickCalcColumnCompiler create(
            Node node,
            ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps,
            Optional<Authentication> authentication) {
        return new QuickCalcColumnCompiler(fedExprCompiler);
    }
}
