/*
 * Registers the custom fiscal year calculated-column node and compiles it with the inherited
 * ModifyColumnCompiler logic, built around the given expression compiler.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2020_3_3.CustomFiscalYearCalcColumn;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

import javax.annotation.concurrent.Immutable;

@Immutable
public class CustomFiscalYearCalcColumnCompiler extends ModifyColumnCompiler {

    public CustomFiscalYearCalcColumnCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(
                CustomFiscalYearCalcColumn.class, CustomFiscalYearCalcColumnCompiler::create);
    }

    /**
     * A new compiler is made for each node from fedExprCompiler; the node, connection metadata,
     * display properties and authentication are all ignored.
     */
    public static CustomFiscalYearCalcColumnCompiler create(
            Node node, ExpressionCompiler fedExprCompiler, ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps, Optional<Authentication> authentication) {
        return new CustomFiscalYearCalcColumnCompiler(fedExprCompiler);
    }
}
