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

    /**
     * Created on the first create call and reused for every later call.
     */
    private static CustomFiscalYearCalcColumnCompiler INSTANCE = null;

    public CustomFiscalYearCalcColumnCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(
                CustomFiscalYearCalcColumn.class, CustomFiscalYearCalcColumnCompiler::create);
    }

    public static CustomFiscalYearCalcColumnCompiler create(
            Node node, ExpressionCompiler fedExprCompiler, ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps, Optional<Authentication> authentication) {
        // Only the first caller's fedExprCompiler is kept. Later calls get the same instance
        // whatever compiler they pass, and the node and other arguments are never used.
        if (INSTANCE == null) {
            INSTANCE = new CustomFiscalYearCalcColumnCompiler(fedExprCompiler);
        }
        return INSTANCE;
    }
}
