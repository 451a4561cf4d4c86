/*
 * Registers a compiler for QuickDateNameCalcColumn nodes that relies entirely on
 * ModifyColumnCompiler for compiling. The class supplies only the registration map and a factory
 * that builds an instance from the expression compiler.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2021_1_4.QuickDateNameCalcColumn;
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
 * Compiler for QuickDateNameCalcColumn nodes. Reuses {@link ModifyColumnCompiler} implementations
 * for calc column nodes since it is similar to the general form of calc column nodes.
 */
@Immutable
public class QuickDateNameCalcColumnCompiler extends ModifyColumnCompiler {
    public QuickDateNameCalcColumnCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }
    /**
     * Returns a one-entry immutable map from the QuickDateNameCalcColumn node class to the create
     * factory.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(QuickDateNameCalcColumn.class, QuickDateNameCalcColumnCompiler::create);
    }

    /**
     * Every argument except the expression compiler is unused; they keep the signature compatible
     * with CreationFunction so the method reference can be stored in the map.
     */
    public static QuickDateNameCalcColumnCompiler create(
            Node node,
            ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps,
            Optional<Authentication> authentication) {
        return new QuickDateNameCalcColumnCompiler(fedExprCompiler);
    }
}
