/*
 * Walks a compiled expression tree to gather its metadata: the functions it calls, the fields it
 * reads and writes, and the types it may return. The public build methods compile the source text
 * with an ExpressionCompiler. With no type provider, compilation runs without context and uses a
 * fresh closed type environment; otherwise it uses the supplied provider. Either way, the tree
 * then goes to doBuild with that same provider. doBuild runs the visitor with a new context whose
 * function list the funcall visit appends to, then looks up each field name's types through that
 * provider. The extractor keeps no per-call state, because each build creates its own context.
 */
package com.vallalor.expressions.lang.expressions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionError;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionIOException;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionPropertyError;
import com.vallalor.expressions.lang.expressions.api.types.BasicType;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionFunction;
import com.vallalor.expressions.lang.expressions.api.types.TypeEnvironment;
import com.vallalor.expressions.lang.expressions.api.utils.ClosedOperationTypeProvider;
import com.vallalor.expressions.lang.expressions.api.utils.FederatedFunctionLoader;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledCaseExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledFixedExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledOverExpression;
import com.vallalor.expressions.lang.expressions.entities.ExpressionInfo;
import com.vallalor.expressions.lang.expressions.entities.FieldInfo;
import com.vallalor.expressions.lang.expressions.entities.FunctionInfo;
import com.vallalor.expressions.lang.expressions.visitor.ExpressionVisitorBase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionInfoExtractor extends ExpressionVisitorBase<CompiledExpression, ExpressionInfoExtractor.ExpressionInfoExtractorContext> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpressionInfoExtractor.class);

    /**
     * Mutable accumulator for one extraction run; functions fills in visit order and is copied
     * into an immutable list once the walk ends.
     */
    public static class ExpressionInfoExtractorContext {
        private final List<FunctionInfo> functions = new ArrayList<>();

        public ExpressionInfoExtractorContext() {
        }
    }

    /**
     * Loads the default function set on every call and then delegates; if loading fails,
     * getDefaultFunctions logs the error and rethrows the ExpressionIOException.
     */
    public ExpressionInfo build(String expressionStr, ExpressionType expressionType, EnvironmentTypeProvider typeProvider)
            throws ExpressionError, ExpressionIOException {
        ImmutableListMultimap<String, ExpressionFunction> defaultFunctions = getDefaultFunctions();
        return build(expressionStr, expressionType, typeProvider, defaultFunctions);
    }

    public ExpressionInfo build(String expressionStr, ExpressionType expressionType, EnvironmentTypeProvider typeProvider,
                                ImmutableListMultimap<String, ExpressionFunction> functionSet)
            throws ExpressionError {
        ExpressionCompiler compiler = new ExpressionCompiler(functionSet);
        List<ExpressionPropertyError> outErrors = new ArrayList<>();
        // A null provider selects contextless compilation, and the closed provider built here is
        // passed on, so field types are looked up in the same environment the expression was
        // compiled against.
        if (typeProvider == null) {
            CompiledExpression compiledExpression = compiler.contextlessCompile(expressionStr, expressionType,
                    outErrors);
            return doBuild(compiledExpression, new ClosedOperationTypeProvider(new TypeEnvironment(true)));
        } else {
            CompiledExpression compiledExpression = compiler.compileWithTypeEnvironment(expressionStr, expressionType,
                    outErrors, typeProvider);
            return doBuild(compiledExpression, typeProvider);
        }
    }

    private ExpressionInfo doBuild(CompiledExpression compiledExpression, EnvironmentTypeProvider typeProvider) {
        ExpressionInfoExtractorContext context = new ExpressionInfoExtractorContext();
        // The walk runs first so that context.functions is filled before it is copied into the
        // result below.
        compiledExpression.accept(this, context);

        // The list keeps the order of getFieldDependencies, and each entry's type list is the
        // basic types of that field's type union as reported by the provider.
        List<FieldInfo> inputFields = compiledExpression.getFieldDependencies()
                .stream()
                .map(name -> new FieldInfo(name, ImmutableList.copyOf(typeProvider.get(name).typeUnion().basicTypes())))
                .collect(Collectors.toList());

        List<FieldInfo> outputFields = compiledExpression.getFieldOutputs()
                .stream()
                .map(name -> new FieldInfo(name, ImmutableList.copyOf(typeProvider.get(name).typeUnion().basicTypes())))
                .collect(Collectors.toList());

        // Return types come from the root node's currently allowed types, not from the provider.
        ImmutableList<BasicType> returnTypes = ImmutableList.copyOf(compiledExpression.getType()
                .getCurrentAllowedTypes().basicTypes());

        return new ExpressionInfo.Builder()
                .withFunctionInfos(ImmutableList.copyOf(context.functions))
                .withInputFields(ImmutableList.copyOf(inputFields))
                .withOutputFields(ImmutableList.copyOf(outputFields))
                .withReturnDataTypes(returnTypes)
                .build();
    }

    private ImmutableListMultimap<String, ExpressionFunction> getDefaultFunctions() throws ExpressionIOException {
        try {
            return FederatedFunctionLoader.loadFunctions("default-functions");
        } catch (ExpressionIOException ex) {
            // Logged here and rethrown unchanged, so callers still receive the original exception.
            LOGGER.error("Loading default function set has an error. Exception stack:", ex);
            throw ex;
        }
    }

    /**
     * Case, fixed and over nodes record nothing themselves; they only recurse so that function
     * calls nested inside them are still found.
     */
    @Override
    public CompiledExpression visit(CompiledCaseExpression caseExpression, ExpressionInfoExtractorContext context) {
        visitChildren(caseExpression.getChildren(), context);
        return caseExpression;
    }

    @Override
    public CompiledExpression visit(CompiledFixedExpression fixedExpression, ExpressionInfoExtractorContext context) {
        visitChildren(fixedExpression.getChildren(), context);
        return fixedExpression;
    }

    @Override
    public CompiledExpression visit(CompiledFuncallExpression funcallExpression, ExpressionInfoExtractorContext context) {
        // Children are visited before this call is recorded, so the list is post-order: for
        // f(g(x)) it holds g then f, and a function called twice appears twice.
        visitChildren(funcallExpression.getChildren(), context);

        String functionName = funcallExpression.getFunction();

        // isBinaryFunction matches function-side names exactly and case-sensitively, such as POWER
        // or ==, and lookupBinaryFunctionName turns them back into operator spelling, so a call
        // named POWER is reported as ^ and one named == as =.
        if (ExpressionUtils.isBinaryFunction(functionName)) {
            functionName = ExpressionUtils.lookupBinaryFunctionName(functionName);
        }

        // Each entry carries the call's currently allowed result types.
        context.functions.add(new FunctionInfo(functionName,
                ImmutableList.copyOf(funcallExpression.getType().getCurrentAllowedTypes().basicTypes())));

        return funcallExpression;
    }

    @Override
    public CompiledExpression visit(CompiledOverExpression overExpression, ExpressionInfoExtractorContext context) {
        visitChildren(overExpression.getChildren(), context);
        return overExpression;
    }

    private void visitChildren(List<CompiledExpression> expressions, ExpressionInfoExtractorContext context) {
        // Leaf nodes may report null or an empty list, and both end the recursion.
        if (expressions == null || expressions.isEmpty()) {
            return;
        }
        for (CompiledExpression expression : expressions) {
            expression.accept(this, context);
        }
    }
}
