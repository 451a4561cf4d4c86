/*
 * Makes the modify-column compilation inherited from ModifyColumnCompiler handle
 * FindAndReplaceValues nodes; the class itself adds only construction and registry wiring.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2020_2_2.FindAndReplaceValues;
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
 * Compiler for the Find and Replace Values node.
 */
@Immutable
public class FindAndReplaceValuesColumnCompiler extends ModifyColumnCompiler {

    /**
     * Hands the expression compiler to the superclass, which holds all compile behaviour.
     */
    public FindAndReplaceValuesColumnCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    /**
     * Registers create for FindAndReplaceValues, so the registry builds this compiler for those
     * nodes.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(
                FindAndReplaceValues.class, FindAndReplaceValuesColumnCompiler::create
        );
    }

    /**
     * Uses only the expression compiler; the node, metadata provider, display props and
     * authentication are ignored.
     */
    public static FindAndReplaceValuesColumnCompiler create(Node node,
                                                            ExpressionCompiler fedExprCompiler,
                                                            ConnectionMetadataProvider connectionMetadataProvider,
                                                            DisplayProps displayProps,
                                                            Optional<Authentication> authentication) {
        return new FindAndReplaceValuesColumnCompiler(fedExprCompiler);
    }

}
