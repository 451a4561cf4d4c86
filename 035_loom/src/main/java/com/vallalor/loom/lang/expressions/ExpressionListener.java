/*
 * Builds the compiled tree for one calculation during a single parse-tree walk, then refines its
 * types afterwards. Enter callbacks push leaf nodes (literals, field identifiers) or empty
 * container nodes (function call, CASE, FIXED, over-expression) onto expressionStack. Exit
 * callbacks fold the children that were pushed above a container back into it, through
 * combineFunction or combineCase, so each finished construct leaves exactly one node. Two parallel
 * stacks drive the folding: inFlightExpressionIndexes marks where variable-arity containers start,
 * and expressionTypes holds the function kind allowed in the current context. After the walk,
 * callers take getRootExpression, call refine until it returns false, then read getErrors.
 */
package com.vallalor.loom.lang.expressions;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.elverel.maestro.logicalQuery.instance.OrderByDirectionEnum;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.vallalor.formats.TableauExpressionBaseListener;
import com.vallalor.formats.TableauExpressionParser.*;
import com.vallalor.loom.aqlFormat.FixedGroupBysType;
import com.vallalor.loom.aqlFormat.FixedType;
import com.vallalor.loom.aqlFormat.FrameType;
import com.vallalor.loom.aqlFormat.FuncallType;
import com.vallalor.loom.aqlFormat.OrderBysExpressionType;
import com.vallalor.loom.aqlFormat.OrderBysType;
import com.vallalor.loom.aqlFormat.OverExpType;
import com.vallalor.loom.aqlFormat.PartitionBysType;
import com.vallalor.loom.aqlFormat.ShapeTypeEnum;
import com.vallalor.loom.common.CollationUtils;
import com.vallalor.loom.exceptions.frontend.CaseStatementMissingCaseExpression;
import com.vallalor.loom.exceptions.frontend.CaseStatementMissingEnd;
import com.vallalor.loom.exceptions.frontend.CaseStatementMissingThen;
import com.vallalor.loom.exceptions.frontend.CaseStatementMissingThenExpression;
import com.vallalor.loom.exceptions.frontend.CaseStatementMissingWhen;
import com.vallalor.loom.exceptions.frontend.CaseStatementMissingWhenExpression;
import com.vallalor.loom.exceptions.frontend.DateLiteralFormatNotSupported;
import com.vallalor.loom.exceptions.frontend.DateLiteralIncomplete;
import com.vallalor.loom.exceptions.frontend.ExpressionPropertyWrapper;
import com.vallalor.loom.exceptions.frontend.ExpressionStackMissingParams;
import com.vallalor.loom.exceptions.frontend.FieldReferenceIncomplete;
import com.vallalor.loom.exceptions.frontend.FunctionCallMissingCloseParen;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingCondition;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingElse;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingElseExpression;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingElseIf;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingElseIfCondition;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingElseIfThen;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingElseIfThenExpression;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingEnd;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingThen;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingThenExpression;
import com.vallalor.loom.exceptions.frontend.LodStatementMissingBrackets;
import com.vallalor.loom.exceptions.frontend.LodStatementMissingColon;
import com.vallalor.loom.exceptions.frontend.LodStatementMissingFixed;
import com.vallalor.loom.exceptions.frontend.LodStatementMissingLeftBracket;
import com.vallalor.loom.exceptions.frontend.LodStatementMissingRightBracket;
import com.vallalor.loom.exceptions.frontend.LodStatementMustBeTopLevel;
import com.vallalor.loom.exceptions.frontend.LodStatementNestedExpressionsNotSupported;
import com.vallalor.loom.exceptions.frontend.OrderbyMissingColon;
import com.vallalor.loom.exceptions.frontend.OrderbyMissingEndBracket;
import com.vallalor.loom.exceptions.frontend.OrderbyMissingFunction;
import com.vallalor.loom.exceptions.frontend.OrderbyMissingOrder;
import com.vallalor.loom.exceptions.frontend.OrderbyMissingStartBracket;
import com.vallalor.loom.exceptions.frontend.PartitionMissingColon;
import com.vallalor.loom.exceptions.frontend.PartitionMissingEndBracket;
import com.vallalor.loom.exceptions.frontend.PartitionMissingOrderby;
import com.vallalor.loom.exceptions.frontend.PartitionMissingPartitions;
import com.vallalor.loom.exceptions.frontend.PartitionMissingStartBracket;
import com.vallalor.loom.exceptions.frontend.StringLiteralIncomplete;
import com.vallalor.loom.exceptions.frontend.UnknownFunction;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.exceptions.frontend.UnknownFieldInExpression;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeRestriction;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.types.TypeUnion;
import com.vallalor.loom.lang.backend.LogicalModelAqlCompiler;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledCaseExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFixedExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledOverExpression;
import com.vallalor.loom.lang.expressions.types.CaseTypeProvider;
import com.vallalor.loom.lang.expressions.types.FieldTypeProvider;
import com.vallalor.loom.lang.expressions.types.FunctionTypeProvider;
import com.vallalor.loom.lang.expressions.types.LiteralTypeProvider;
import com.vallalor.loom.lang.expressions.types.NoOpTypeProvider;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The ANTLR listener that walks a parsed calculation and builds its CompiledExpression tree: a
 * stack of nodes where each finished construct (operator, function call, IF/CASE, FIXED level of
 * detail, analytics over-expression) is folded into one typed node. Syntax shapes the grammar
 * marks as mistakes, unknown fields and functions, and type conflicts become errors tied to the
 * node property; ExpressionCompiler reports them after the walk and refinement.
 */
public class ExpressionListener extends TableauExpressionBaseListener {

    /**
     * Tried in this order by isValidDateString before ALLOWED_DATE_FORMATS. The STRICT resolver
     * with the uuuu year rejects impossible dates such as 2021-02-30 instead of adjusting them.
     * The two time-only patterns mean a literal like #10:15:00# is typed DATETIME.
     */
    public static final ImmutableList<DateTimeFormatter> ALLOWED_DATE_TIME_FORMATS = ImmutableList.of(
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss.SSS").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("HH:mm:ss").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("HH:mm:ss.SSS").withResolverStyle(ResolverStyle.STRICT));

    /**
     * Consulted only after every datetime pattern failed, so #2021-03-04# becomes a DATE literal.
     */
    public static final ImmutableList<DateTimeFormatter> ALLOWED_DATE_FORMATS = ImmutableList.of(
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT));

    /**
     * Operator spellings (upper-cased) mapped to the function names of the function set. Any other
     * operator keeps its parsed text.
     */
    public static final ImmutableMap<String, String> BINARY_FUNCTION_NAME_MAP = ImmutableMap.<String, String>builder()
            .put("^", "POWER")
            .put("<>", "!=")
            .put("=", "==")
            .put("OR", "||")
            .put("AND", "&&")
            .build();

    /**
     * Looked up with the upper-cased operator text, so "not" and "Not" both become "!". Unary
     * minus has no entry and keeps "-".
     */
    public static final ImmutableMap<String, String> UNARY_FUNCTION_NAME_MAP = ImmutableMap.<String, String>builder()
            .put("NOT", "!")
            .build();

    /**
     * Several overloads can share one key. combineFunction filters them by context, and the first
     * one left supplies the engine name.
     */
    private final ListMultimap<String, ExpressionFunction> functions;
    /**
     * Asked for the type of each field reference. FieldTypeProvider instances built on it may
     * refine it, and that sets wasEnvironmentChanged.
     */
    private final EnvironmentTypeProvider environmentTypeProvider;
    /**
     * Placed into every ExpressionSourceInfo built by sourceInfo, so each error and type
     * restriction points at this property.
     */
    private final NodeProperty nodeProperty;
    /**
     * Appended in walk order and never cleared; refine adds to the same list after the walk.
     */
    private final List<NodePropertyError> errors = new ArrayList<>();
    /**
     * Holds finished subexpressions together with containers still waiting for their children. A
     * well-formed walk ends with exactly one node here.
     */
    private final Stack<CompiledExpression> expressionStack = new Stack<>();
    /**
     * Used only by constructs whose child count is unknown until exit: function calls, IF and
     * CASE. Operators have a fixed arity and do not use it.
     */
    private final Stack<Integer> inFlightExpressionIndexes = new Stack<>();
    /**
     * OR-ed together from every type provider creation during the walk. refine then reuses it as
     * the signal for whether another pass is needed.
     */
    private boolean wasEnvironmentChanged = false;
    /** The whole expression, for errors that refinement finds on no smaller part. */
    private ParserRuleContext rootContext;

    /**
     * The context that filters function candidates. The constructor's type sits at the bottom.
     * Calls and operators push Scalar for their operands, FIXED pushes Agg, and an ORDERBY
     * function pushes Analytic. Each push is popped on the matching exit.
     */
    private final Stack<ExpressionType> expressionTypes = new Stack<>();

    /**
     * @param functions the supported functions, keyed by upper-case display name
     * @param environmentTypeProvider the type provider for the fields the expression reads
     * @param expressionType limits the kind of functions allowed at the top level
     * @param nodeProperty the node property holding the expression; errors are tied to it
     */
    public ExpressionListener(ListMultimap<String, ExpressionFunction> functions,
                              EnvironmentTypeProvider environmentTypeProvider,
                              ExpressionType expressionType,
                              NodeProperty nodeProperty) {
        this.functions = functions;
        this.environmentTypeProvider = environmentTypeProvider;
        this.nodeProperty = nodeProperty;
        // This bottom entry is what combineFunction peeks for calls at the top level of the
        // expression.
        this.expressionTypes.push(expressionType);
    }

    /**
     * Refines the root expression once more with its own type, so that type constraints found
     * late spread to every subexpression. Callers repeat it until it returns false. Type conflicts
     * found here are kept as errors.
     *
     * @return true if the refinement changed a type, false if nothing changed
     */
    public boolean refine() {
        // Refinement runs only after a provider reported side effects.
        if (wasEnvironmentChanged) {
            // Cleared first: if refinement fails, the next call returns false instead of looping.
            wasEnvironmentChanged = false;
            // Null after a walk that left zero nodes or more than one; in that case this pass
            // refines nothing and returns false.
            CompiledExpression rootExpression = getRootExpression();
            if (rootExpression != null) {
                try {
                    // The root's current type is passed back in as its own constraint. The
                    // returned flag decides whether the caller needs another pass.
                    wasEnvironmentChanged = rootExpression.refine(rootExpression.getType());
                } catch (ConflictingReturnType | ConflictingParameterTypes conflictingTypes) {
                    // These conflicts are added as they are; the other kind is wrapped with
                    // rootContext because it names no smaller span.
                    errors.add(conflictingTypes);
                } catch (ConflictingExpressionType conflictingTypes) {
                    errors.add(ExpressionPropertyWrapper.wrap(new TableauErrorCode(-1866007136),
                            sourceInfo(rootContext), conflictingTypes));
                }
            }
        }
        // False when no provider reported side effects, when the root did not reduce to one node,
        // or after a conflict was caught.
        return wasEnvironmentChanged;
    }

    /**
     * @return the errors found while walking and refining; empty when there were none
     */
    public List<NodePropertyError> getErrors() {
        // The list itself is returned, not a copy, so errors added by later refine calls appear in
        // a list the caller already holds.
        return this.errors;
    }

    /**
     * @return the root of the compiled expression, or null when the walk did not reduce the
     * expression to exactly one node (after a syntax error)
     */
    public CompiledExpression getRootExpression() {
        // Fewer nodes means nothing was pushed, for example when only error rules matched. More
        // nodes means some container was never folded.
        if (this.expressionStack.size() == 1) {
            return this.expressionStack.get(0);
        }
        return null;
    }

    /**
     * Pairs the node property with the parser span; every error and type restriction created here
     * locates itself this way.
     */
    private ExpressionSourceInfo sourceInfo(ParserRuleContext context) {
        return new ExpressionSourceInfoImpl(nodeProperty, context);
    }

    @Override
    public void enterExpressionEOF(ExpressionEOFContext ctx) {
        // Kept so refine can attach conflicts to the whole text once the walk has finished.
        rootContext = ctx;
    }

    /**
     * Pushes an empty call node; the two operand rules then push their nodes above it. Example: "a
     * = b" becomes "==", "and" upper-cases to "AND" and becomes "&&", and "+" is not mapped so it
     * stays "+".
     */
    private void enterBinaryOp(String parsedName) {
        String functionName = BINARY_FUNCTION_NAME_MAP.getOrDefault(parsedName.toUpperCase(), parsedName);

        CompiledFuncallExpression functionCall = new CompiledFuncallExpression();
        functionCall.setFunction(functionName);
        this.expressionStack.push(functionCall);
        // Function calls inside either operand are therefore matched against scalar functions
        // only.
        this.expressionTypes.push(ExpressionType.Scalar);
    }

    private void exitBinaryOp(ParserRuleContext context, TypeRestrictions returnType) {
        // Popped before combining, so the filter in combineFunction sees the context around the
        // operator rather than the operator's own Scalar entry.
        this.expressionTypes.pop();
        // The arity is always 2, so no in-flight index is recorded; the call node is found
        // directly below the two operands.
        combineFunction(2, sourceInfo(context), returnType);
    }

    /**
     * Shared by the comparison and logical exits, so their results are restricted to boolean at
     * this operator's span.
     */
    private TypeRestrictions booleanResult(ParserRuleContext context) {
        return createTypeRestrictions(TypeUnion.BOOL_UNION, context);
    }

    @Override
    public void enterExponentExpression(ExponentExpressionContext ctx) {
        enterBinaryOp(ctx.EXPONENT().getText());
    }

    @Override
    public void exitExponentExpression(ExponentExpressionContext ctx) {
        // ANY puts no restriction of its own on the result of ^; the candidate function decides
        // the type.
        exitBinaryOp(ctx, TypeRestrictions.ANY);
    }

    @Override
    public void enterAddSubExpression(AddSubExpressionContext ctx) {
        enterBinaryOp(ctx.addSubOps().getText());
    }

    @Override
    public void exitAddSubExpression(AddSubExpressionContext ctx) {
        exitBinaryOp(ctx, TypeRestrictions.ANY);
    }

    @Override
    public void enterMultDivExpression(MultDivExpressionContext ctx) {
        enterBinaryOp(ctx.multDivOps().getText());
    }

    @Override
    public void exitMultDivExpression(MultDivExpressionContext ctx) {
        exitBinaryOp(ctx, TypeRestrictions.ANY);
    }

    @Override
    public void enterComparisonExpression(ComparisonExpressionContext ctx) {
        enterBinaryOp(ctx.comparisonOps().getText());
    }

    @Override
    public void exitComparisonExpression(ComparisonExpressionContext ctx) {
        // Comparisons and logical operators always give a boolean, arithmetic any type.
        exitBinaryOp(ctx, booleanResult(ctx));
    }

    @Override
    public void enterAndExpression(AndExpressionContext ctx) {
        enterBinaryOp(ctx.AND().getText());
    }

    @Override
    public void exitAndExpression(AndExpressionContext ctx) {
        exitBinaryOp(ctx, booleanResult(ctx));
    }

    @Override
    public void enterOrExpression(OrExpressionContext ctx) {
        enterBinaryOp(ctx.OR().getText());
    }

    @Override
    public void exitOrExpression(OrExpressionContext ctx) {
        exitBinaryOp(ctx, booleanResult(ctx));
    }

    @Override
    public void enterDateLiteral(DateLiteralContext ctx) {
        // The full text, including the '#' delimiters, is passed on. An unparseable literal still
        // pushes one node, the null literal.
        this.expressionStack.push(createDateLiteral(ctx.getText(), ctx));
    }

    @Override
    public void enterDateLiteralIncomplete(DateLiteralIncompleteContext ctx) {
        // Malformed parts only record an error and push no node.
        this.errors.add(new DateLiteralIncomplete(new TableauErrorCode(-1472315365), sourceInfo(ctx)));
    }

    @Override
    public void enterStringLiteral(StringLiteralContext ctx) {
        // The raw text still has its quotes; createStringLiteral removes them and undoes the
        // doubling.
        this.expressionStack.push(createStringLiteral(ctx.getText(), ctx));
    }

    @Override
    public void enterStringLiteralIncomplete(StringLiteralIncompleteContext ctx) {
        this.errors.add(new StringLiteralIncomplete(new TableauErrorCode(2050825203), sourceInfo(ctx)));
    }

    @Override
    public void enterIntegerLiteral(IntegerLiteralContext ctx) {
        // The text as written is kept as the raw value; a leading minus is added later by
        // exitNegationExpression.
        this.expressionStack.push(createIntLiteral(ctx.getText(), ctx));
    }

    @Override
    public void enterFloatLiteral(FloatLiteralContext ctx) {
        this.expressionStack.push(createRealLiteral(ctx.getText(), ctx));
    }

    @Override
    public void enterBooleanLiteral(BooleanLiteralContext ctx) {
        // Compared without case, so TRUE, True and true all store the raw value "true"; anything
        // else stores "false".
        boolean isTrue = "TRUE".equalsIgnoreCase(ctx.getText());
        this.expressionStack.push(createBoolLiteral(isTrue ? "true" : "false", ctx));
    }

    @Override
    public void enterNullLiteral(NullLiteralContext ctx) {
        // The NULL keyword uses the same untyped literal as an implicit ELSE.
        this.expressionStack.push(createNullLiteral());
    }

    @Override
    public void enterFunctionCall(FunctionCallContext ctx) {
        CompiledFuncallExpression functionCall = new CompiledFuncallExpression();
        // The name is stored as typed, for example "sum". combineFunction upper-cases it for
        // lookup and later swaps in the engine name.
        functionCall.setFunction(ctx.functionName.getText());
        this.expressionStack.push(functionCall);
        this.expressionTypes.push(ExpressionType.Scalar);
        // Records where the call node sits so the exit can count arguments. Example: the node at
        // position 3 and a stack of size 6 at exit give 6 - 3 - 1 = 2 arguments.
        this.inFlightExpressionIndexes.push(expressionStack.size() - 1);
    }

    @Override
    public void exitFunctionCall(FunctionCallContext ctx) {
        // Popped first so combineFunction filters this call by the context around it, such as Agg
        // inside FIXED.
        this.expressionTypes.pop();
        ExpressionSourceInfo sourceInfo = sourceInfo(ctx);
        // Everything above the function node pushed on entry is an argument.
        int index = this.inFlightExpressionIndexes.pop();
        // The return restriction carries this call's span. Nested calls inside the arguments were
        // already folded into one node each, so the count covers direct arguments only.
        combineFunction(expressionStack.size() - index - 1, sourceInfo,
                new TypeRestrictions(new TypeRestriction(TypeUnion.ANY_UNION, sourceInfo)));
    }

    @Override
    public void enterFunctionCallMissingCloseParen(FunctionCallMissingCloseParenContext ctx) {
        // The call node and any arguments stay as pushed, and the matching exit still folds them.
        this.errors.add(new FunctionCallMissingCloseParen(new TableauErrorCode(-46669880), sourceInfo(ctx)));
    }

    @Override
    public void enterValidAnalyticsExpression(ValidAnalyticsExpressionContext ctx) {
        // Pushed before the analytic call and its ORDERBY and PARTITIONBY columns, so it sits
        // below all of them.
        OverExpType overExpression = new CompiledOverExpression();
        // The order-by and partition containers start empty and are filled by the column exits.
        overExpression.setOrderbys(new OrderBysType());
        overExpression.setPartitionbys(new PartitionBysType());
        // findExpression later reaches this node from the column exits by scanning from the bottom
        // of the stack.
        expressionStack.push(overExpression);
    }

    @Override
    public void exitValidAnalyticsExpression(ValidAnalyticsExpressionContext ctx) {
        // The analytic function call is on top, with the over node directly below it.
        FuncallType analyticFunction = (FuncallType) this.expressionStack.pop();
        // SCALAR replaces whatever shape combineFunction derived from the call's type provider.
        analyticFunction.setShape(ShapeTypeEnum.SCALAR);
        // Peeked, not popped: the over node stays on the stack as the single result of the whole
        // analytic construct.
        OverExpType overExpression = (OverExpType) this.expressionStack.peek();
        overExpression.setFuncallExp(analyticFunction);
        // Running and last-value functions work over the default window frame.
        if (ExpressionFunction.shouldAttachDefaultFrame(analyticFunction.getFunction())) {
            // The check uses the engine name that combineFunction already placed on the call.
            overExpression.setFrame(new FrameType());
        }
        // Dependencies are added rather than replaced, so fields gathered from order-by and
        // partition columns stay on the node.
        overExpression.getFieldDependencies().addAll(analyticFunction.getFieldDependencies());
        // The over node takes its type and collation from the inner call, so parents type it like
        // that call.
        overExpression.setTypeProvider(analyticFunction.getTypeProvider());
        overExpression.setCollation(analyticFunction.getCollation());
    }

    @Override
    public void enterOrderbyAnalyticsFunction(OrderbyAnalyticsFunctionContext ctx) {
        // Inside ORDERBY, combineFunction keeps only functions flagged analytic.
        expressionTypes.push(ExpressionType.Analytic);
    }

    @Override
    public void exitOrderbyAnalyticsFunction(OrderbyAnalyticsFunctionContext ctx) {
        // Restores the enclosing context once the analytic function inside ORDERBY is done.
        expressionTypes.pop();
    }

    @Override
    public void exitOrderbyColumn(OrderbyColumnContext ctx) {
        // The column's expression was already folded to one node, so a single pop takes the whole
        // column.
        CompiledExpression orderByStatement = this.expressionStack.pop();
        OrderBysExpressionType orderByClause = new OrderBysExpressionType();
        // ASC is chosen only when the ASC token is present. An explicit DESC or no direction at
        // all gives DESC: "[Sales] ASC" gives ASC, and "[Sales]" gives DESC.
        orderByClause.setDirection(ctx.orderbyDirection() != null && ctx.orderbyDirection().ASC() != null
                ? OrderByDirectionEnum.ASC : OrderByDirectionEnum.DESC);
        orderByClause.setLogicalExp(orderByStatement);

        // Attached to the outermost over node; with none on the stack the column is dropped.
        OverExpType overExpression = findExpression(OverExpType.class);
        if (overExpression != null) {
            // Clauses are appended in the order their exits run, which follows their order in the
            // source text.
            overExpression.getOrderbys().getExpression().add(orderByClause);
            // Fields used for ordering count as dependencies of the over node alongside the call's
            // own fields.
            overExpression.getFieldDependencies().addAll(orderByStatement.getFieldDependencies());
        }
    }

    @Override
    public void exitPartitionByColumn(PartitionByColumnContext ctx) {
        // As with order-by columns, the popped node is either attached to the outermost over node
        // or not kept anywhere.
        CompiledExpression partitionByStatement = expressionStack.pop();
        OverExpType overExpression = findExpression(OverExpType.class);
        if (overExpression != null) {
            // Partition expressions keep source order, and their fields are merged into the over
            // node's dependencies.
            overExpression.getPartitionbys().getLogicalExp().add(partitionByStatement);
            overExpression.getFieldDependencies().addAll(partitionByStatement.getFieldDependencies());
        }
    }

    @Override
    public void enterOrderbyMissingEndBracket(OrderbyMissingEndBracketContext ctx) {
        errors.add(new OrderbyMissingEndBracket(new TableauErrorCode(-1412123278), sourceInfo(ctx)));
    }

    @Override
    public void enterOrderbyMissingOrder(OrderbyMissingOrderContext ctx) {
        errors.add(new OrderbyMissingOrder(new TableauErrorCode(-74121505), sourceInfo(ctx)));
    }

    @Override
    public void enterOrderbyMissingColon(OrderbyMissingColonContext ctx) {
        errors.add(new OrderbyMissingColon(new TableauErrorCode(1115339031), sourceInfo(ctx)));
    }

    @Override
    public void enterOrderbyMissingFunction(OrderbyMissingFunctionContext ctx) {
        errors.add(new OrderbyMissingFunction(new TableauErrorCode(784580577), sourceInfo(ctx)));
    }

    @Override
    public void enterOrderbyMissingStartBracket(OrderbyMissingStartBracketContext ctx) {
        errors.add(new OrderbyMissingStartBracket(new TableauErrorCode(597702518), sourceInfo(ctx)));
    }

    @Override
    public void enterPartitionMissingEndBracket(PartitionMissingEndBracketContext ctx) {
        errors.add(new PartitionMissingEndBracket(new TableauErrorCode(562583154), sourceInfo(ctx)));
    }

    @Override
    public void enterPartitionMissingPartitions(PartitionMissingPartitionsContext ctx) {
        errors.add(new PartitionMissingPartitions(new TableauErrorCode(-85497232), sourceInfo(ctx)));
    }

    @Override
    public void enterPartitionMissingColon(PartitionMissingColonContext ctx) {
        errors.add(new PartitionMissingColon(new TableauErrorCode(611059979), sourceInfo(ctx)));
    }

    @Override
    public void enterPartitionMissingOrderby(PartitionMissingOrderbyContext ctx) {
        errors.add(new PartitionMissingOrderby(new TableauErrorCode(526592103), sourceInfo(ctx)));
    }

    @Override
    public void enterPartitionMissingStartBracket(PartitionMissingStartBracketContext ctx) {
        errors.add(new PartitionMissingStartBracket(new TableauErrorCode(1298468639), sourceInfo(ctx)));
    }

    @Override
    public void enterNegationExpression(NegationExpressionContext ctx) {
        CompiledFuncallExpression functionCall = new CompiledFuncallExpression();
        String parsedName = ctx.MINUS().getText();
        // "-" has no entry in the unary map, so the node is named "-".
        functionCall.setFunction(UNARY_FUNCTION_NAME_MAP.getOrDefault(parsedName.toUpperCase(), parsedName));
        this.expressionStack.push(functionCall);
        this.expressionTypes.push(ExpressionType.Scalar);
    }

    @Override
    public void exitNegationExpression(NegationExpressionContext ctx) {
        // Popped before either path, so the folding shortcut below and the normal combine both
        // leave expressionTypes balanced.
        this.expressionTypes.pop();
        // A minus applied directly to an unsigned numeric literal is folded into a negative
        // literal: -5 becomes the INTEGER literal "-5" instead of a call on 5.
        CompiledExpression topOfStack = this.expressionStack.peek();
        if (topOfStack instanceof CompiledLiteralExpression) {
            CompiledLiteralExpression literal = (CompiledLiteralExpression) topOfStack;
            // The literal's text as stored, for example "5" or "2.5".
            String value = literal.getRawValue();
            CompiledLiteralExpression negated = null;
            // Text that is already negative is not folded again. Example: "--5" first folds the
            // inner minus into "-5", then the outer minus becomes a call "-" on that literal.
            if (!value.startsWith("-")) {
                // Only REAL and INTEGER literals are folded; a minus before a string, boolean or
                // date literal stays a call.
                if (literal.getDatatype() == DataTypeEncodingsEnum.REAL) {
                    negated = createRealLiteral("-" + value, ctx);
                } else if (literal.getDatatype() == DataTypeEncodingsEnum.INTEGER) {
                    negated = createIntLiteral("-" + value, ctx);
                }
            }
            if (negated != null) {
                // Replaces both the literal and the function node pushed on entry.
                this.expressionStack.pop();
                this.expressionStack.pop();
                // The stack ends one node shorter, with the folded literal in the slot the call
                // node held.
                this.expressionStack.push(negated);
                return;
            }
        }

        ExpressionSourceInfo sourceInfo = sourceInfo(ctx);
        // The normal path folds the call node with its single operand.
        combineFunction(1, sourceInfo, new TypeRestrictions(new TypeRestriction(TypeUnion.ANY_UNION, sourceInfo)));
    }

    @Override
    public void enterNotExpression(NotExpressionContext ctx) {
        CompiledFuncallExpression functionCall = new CompiledFuncallExpression();
        String parsedName = ctx.NOT().getText();
        // "not" in any case maps to "!" because the lookup key is upper-cased.
        functionCall.setFunction(UNARY_FUNCTION_NAME_MAP.getOrDefault(parsedName.toUpperCase(), parsedName));
        this.expressionStack.push(functionCall);
        this.expressionTypes.push(ExpressionType.Scalar);
    }

    @Override
    public void exitNotExpression(NotExpressionContext ctx) {
        this.expressionTypes.pop();
        ExpressionSourceInfo sourceInfo = sourceInfo(ctx);
        // A one-argument fold, typed like the other unary and function calls with ANY_UNION at
        // this span.
        combineFunction(1, sourceInfo, new TypeRestrictions(new TypeRestriction(TypeUnion.ANY_UNION, sourceInfo)));
    }

    /**
     * Strips at most one leading '[' and one trailing ']' and turns "]]" back into "]": "[a]]b]"
     * gives "a]b". A name without brackets is returned unchanged.
     */
    private static String unpeelBrackets(String fieldExpression) {
        int start = 0;
        int end = fieldExpression.length();
        boolean needsUnpeeling = false;

        // The two ends are checked separately, so "[abc" gives "abc" and "abc]" gives "abc".
        if (fieldExpression.charAt(0) == '[') {
            start = 1;
            needsUnpeeling = true;
        }
        if (fieldExpression.charAt(end - 1) == ']') {
            end -= 1;
            needsUnpeeling = true;
        }
        // "]]" is collapsed only when a bracket was stripped: "[a]]b]" gives "a]b", but the
        // unbracketed "a]]b" stays as it is.
        return needsUnpeeling ? fieldExpression.substring(start, end).replace("]]", "]") : fieldExpression;
    }

    @Override
    public void enterFieldReference(FieldReferenceContext ctx) {
        CompiledIdentifierExpression identifierExpression = new CompiledIdentifierExpression();
        // Example: "[Order Date]" is looked up as "Order Date".
        String fieldName = unpeelBrackets(ctx.getText());
        ExpressionSourceInfo sourceInfo = sourceInfo(ctx);
        // A null result means the field is not known to the environment.
        FieldType fieldType = environmentTypeProvider.lookupType(fieldName, sourceInfo);
        if (fieldType == null) {
            errors.add(new UnknownFieldInExpression(new TableauErrorCode(-2037236655), sourceInfo, fieldName));
            // Even an unknown field pushes a node with a non-null provider, so the parent still
            // folds and the argument count stays right.
            identifierExpression.setTypeProvider(new NoOpTypeProvider());
        } else {
            ExpressionTypeProvider.Created<FieldTypeProvider> typeProvider =
                    FieldTypeProvider.create(environmentTypeProvider, fieldName, sourceInfo);
            // Side effects on the environment make refine run once the walk is finished.
            wasEnvironmentChanged |= typeProvider.refineHadSideEffects;
            identifierExpression.setTypeProvider(typeProvider.typeProvider);
            // The collation comes only from a known field; an unknown field keeps whatever
            // collation the node starts with.
            identifierExpression.setCollation(fieldType.collation);
        }
        // The stored identifier is re-encoded by LogicalField.nameToExpression from the unpeeled
        // name, not copied from the parsed text.
        identifierExpression.setIdentifier(LogicalField.nameToExpression(fieldName));
        // Recorded even for unknown fields, so the dependency set lists every name the expression
        // mentions.
        identifierExpression.addFieldDependency(fieldName);
        this.expressionStack.push(identifierExpression);
    }

    @Override
    public void enterFieldReferenceIncomplete(FieldReferenceIncompleteContext ctx) {
        this.errors.add(new FieldReferenceIncomplete(new TableauErrorCode(1798742356), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatement(IfStatementContext ctx) {
        CompiledCaseExpression caseExpression = new CompiledCaseExpression();
        this.expressionStack.push(caseExpression);
        // Position of the case node. Example: IF c THEN a ELSE b END leaves [case, true, c, a, b],
        // which combineCase splits by offset from here.
        this.inFlightExpressionIndexes.push(this.expressionStack.size() - 1);

        // IF is CASE true WHEN ...
        this.expressionStack.push(createBoolLiteral("true", ctx));
        // Conditions and branch bodies are matched against scalar functions.
        this.expressionTypes.push(ExpressionType.Scalar);
    }

    @Override
    public void exitIfStatement(IfStatementContext ctx) {
        // An IF is missing its ELSE when the parse tree has no else child; exitCase then supplies
        // a null else.
        exitCase(ctx, ctx.elseStatement() == null);
    }

    @Override
    public void enterIfStatementMissingCondition(IfStatementMissingConditionContext ctx) {
        this.errors.add(new IfStatementMissingCondition(new TableauErrorCode(-539213358), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatementMissingThen(IfStatementMissingThenContext ctx) {
        this.errors.add(new IfStatementMissingThen(new TableauErrorCode(1925617846), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatementMissingThenExpression(IfStatementMissingThenExpressionContext ctx) {
        this.errors.add(new IfStatementMissingThenExpression(new TableauErrorCode(-605845028), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseIfCondition(IfStatementMissingElseIfConditionContext ctx) {
        this.errors.add(new IfStatementMissingElseIfCondition(new TableauErrorCode(1979284902), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseIfThen(IfStatementMissingElseIfThenContext ctx) {
        this.errors.add(new IfStatementMissingElseIfThen(new TableauErrorCode(1190362135), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseIfThenExpression(IfStatementMissingElseIfThenExpressionContext ctx) {
        this.errors.add(new IfStatementMissingElseIfThenExpression(new TableauErrorCode(1815148402), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseExpression(IfStatementMissingElseExpressionContext ctx) {
        this.errors.add(new IfStatementMissingElseExpression(new TableauErrorCode(708081891), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatementMissingEnd(IfStatementMissingEndContext ctx) {
        this.errors.add(new IfStatementMissingEnd(new TableauErrorCode(-1934399860), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatementMissingElse(IfStatementMissingElseContext ctx) {
        this.errors.add(new IfStatementMissingElse(new TableauErrorCode(1338949468), sourceInfo(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseIf(IfStatementMissingElseIfContext ctx) {
        this.errors.add(new IfStatementMissingElseIf(new TableauErrorCode(1617487464), sourceInfo(ctx)));
    }

    @Override
    public void enterCaseStatement(CaseStatementContext ctx) {
        CompiledCaseExpression caseExpression = new CompiledCaseExpression();
        // Pushed before the CASE subject, which becomes offset 1 just as the literal true does for
        // IF.
        this.expressionStack.push(caseExpression);
        // Unlike IF, no case value is pushed here: the parsed CASE subject lands in that slot.
        this.inFlightExpressionIndexes.push(this.expressionStack.size() - 1);
        // Function calls inside the subject, WHEN values and bodies are matched against scalar
        // functions.
        this.expressionTypes.push(ExpressionType.Scalar);
    }

    @Override
    public void exitCaseStatement(CaseStatementContext ctx) {
        // CASE and IF share the same fold, so the two only differ in how the case-value slot is
        // filled.
        exitCase(ctx, ctx.elseStatement() == null);
    }

    private void exitCase(ParserRuleContext ctx, boolean missingElse) {
        if (missingElse) {
            // A CASE or IF without ELSE gives null when nothing matches.
            this.expressionStack.push(createNullLiteral());
        }
        this.expressionTypes.pop();
        // Any nested IF or CASE has already been folded into one node, so the index popped here
        // belongs to this statement.
        combineCase(inFlightExpressionIndexes.pop(), ctx);
    }

    @Override
    public void enterCaseStatementMissingCaseExpression(CaseStatementMissingCaseExpressionContext ctx) {
        this.errors.add(new CaseStatementMissingCaseExpression(new TableauErrorCode(1498342715), sourceInfo(ctx)));
    }

    @Override
    public void enterCaseStatementMissingWhen(CaseStatementMissingWhenContext ctx) {
        this.errors.add(new CaseStatementMissingWhen(new TableauErrorCode(1136395351), sourceInfo(ctx)));
    }

    @Override
    public void enterCaseStatementMissingWhenExpression(CaseStatementMissingWhenExpressionContext ctx) {
        this.errors.add(new CaseStatementMissingWhenExpression(new TableauErrorCode(-1726910658), sourceInfo(ctx)));
    }

    @Override
    public void enterCaseStatementMissingThen(CaseStatementMissingThenContext ctx) {
        this.errors.add(new CaseStatementMissingThen(new TableauErrorCode(529882518), sourceInfo(ctx)));
    }

    @Override
    public void enterCaseStatementMissingThenExpression(CaseStatementMissingThenExpressionContext ctx) {
        this.errors.add(new CaseStatementMissingThenExpression(new TableauErrorCode(-1689093250), sourceInfo(ctx)));
    }

    @Override
    public void enterCaseStatementMissingEnd(CaseStatementMissingEndContext ctx) {
        this.errors.add(new CaseStatementMissingEnd(new TableauErrorCode(-265362501), sourceInfo(ctx)));
    }

    @Override
    public void enterLodStatement(LodStatementContext ctx) {
        FixedType expression = new CompiledFixedExpression();
        // Starts empty; exitLodGroupBy appends one identifier for each dimension listed before the
        // colon.
        expression.setFixedGroupBys(new FixedGroupBysType());
        this.expressionStack.push(expression);
        // The call inside the braces is matched against aggregate functions only, because
        // combineFunction peeks this entry.
        this.expressionTypes.push(ExpressionType.Agg);
    }

    @Override
    public void exitLodGroupBy(LodGroupByContext ctx) {
        // A group-by is a field reference (see the grammar).
        CompiledIdentifierExpression groupByStatement = (CompiledIdentifierExpression) this.expressionStack.pop();
        // The outermost FIXED node on the stack receives the group-by.
        FixedType fixedExpression = findExpression(FixedType.class);
        if (fixedExpression != null) {
            fixedExpression.getFixedGroupBys().getLogicalExp().add(groupByStatement);
            // Group-by fields become dependencies of the FIXED node.
            fixedExpression.getFieldDependencies().addAll(groupByStatement.getFieldDependencies());
        }
    }

    @Override
    public void exitLodStatement(LodStatementContext ctx) {
        // Popped here; the inner call already peeked it when it was folded.
        this.expressionTypes.pop();
        // The aggregate call inside the braces is on top, with the FIXED node directly below it.
        CompiledFuncallExpression aggregateFunction = (CompiledFuncallExpression) this.expressionStack.pop();
        // Peeked so the FIXED node stays as the result, now carrying the call together with its
        // dependencies, type and collation.
        FixedType fixedExpression = (FixedType) this.expressionStack.peek();
        fixedExpression.setFuncallExp(aggregateFunction);
        fixedExpression.getFieldDependencies().addAll(aggregateFunction.getFieldDependencies());
        fixedExpression.setTypeProvider(aggregateFunction.getTypeProvider());
        fixedExpression.setCollation(aggregateFunction.getCollation());
    }

    @Override
    public void enterLodStatementMissingLeftBracket(LodStatementMissingLeftBracketContext ctx) {
        this.errors.add(new LodStatementMissingLeftBracket(new TableauErrorCode(-486331608), sourceInfo(ctx)));
    }

    @Override
    public void enterLodStatementMissingRightBracket(LodStatementMissingRightBracketContext ctx) {
        this.errors.add(new LodStatementMissingRightBracket(new TableauErrorCode(-695001962), sourceInfo(ctx)));
    }

    @Override
    public void enterLodStatementMissingBrackets(LodStatementMissingBracketsContext ctx) {
        this.errors.add(new LodStatementMissingBrackets(new TableauErrorCode(660797039), sourceInfo(ctx)));
    }

    @Override
    public void enterLodStatementMissingFixed(LodStatementMissingFixedContext ctx) {
        this.errors.add(new LodStatementMissingFixed(new TableauErrorCode(622162808), sourceInfo(ctx)));
    }

    @Override
    public void enterLodStatementMissingColon(LodStatementMissingColonContext ctx) {
        this.errors.add(new LodStatementMissingColon(new TableauErrorCode(1115659520), sourceInfo(ctx)));
    }

    @Override
    public void enterLodStatementUnsupported(LodStatementUnsupportedContext ctx) {
        // INCLUDE and EXCLUDE are parsed but not supported: reported as unknown functions.
        UnknownFunction unknownFunction = new UnknownFunction(new ServerStatusInfo(
                new TableauErrorCode(965381308), TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT),
                ctx.lodFunction.getText());
        // Wrapped with a separate code and this span so the message points at the INCLUDE or
        // EXCLUDE text in the expression.
        this.errors.add(ExpressionPropertyWrapper.wrap(new TableauErrorCode(241541346), sourceInfo(ctx), unknownFunction));
    }

    @Override
    public void enterLodStatementNotTopLevel(LodStatementNotTopLevelContext ctx) {
        this.errors.add(new LodStatementMustBeTopLevel(new TableauErrorCode(-2040462265), sourceInfo(ctx)));
    }

    @Override
    public void enterLodStatementNestedExpressions(LodStatementNestedExpressionsContext ctx) {
        this.errors.add(new LodStatementNestedExpressionsNotSupported(
                new TableauErrorCode(1659825414), sourceInfo(ctx)));
    }

    /**
     * The first and last characters (the literal's '#' delimiters) are dropped before matching.
     */
    private static boolean isValidDateString(String str, List<DateTimeFormatter> formattersToTry) {
        for (DateTimeFormatter formatter : formattersToTry) {
            try {
                // Example: "#2021-03-04#" is matched as "2021-03-04". The whole remaining text
                // must be consumed by the pattern, or parse throws.
                formatter.parse(str.substring(1, str.length() - 1));
                // The first pattern that parses wins, so the order of the list decides the
                // literal's type.
                return true;
            } catch (RuntimeException ignored) {
                // try the next format
            }
        }
        // False when no pattern parsed; an empty list of formatters also gives false.
        return false;
    }

    private CompiledLiteralExpression createDateLiteral(String str, ParserRuleContext context) {
        // Datetime formats are tried first; a bare date fails them and matches the date format.
        TypeUnion type;
        DataTypeEncodingsEnum datatype;
        // Example: "#2021-03-04 10:15:00#" gives DATETIME, "#2021-03-04#" gives DATE, and
        // "#2021-13-01#" gives an error and a null literal.
        if (isValidDateString(str, ALLOWED_DATE_TIME_FORMATS)) {
            type = TypeUnion.DATETIME_UNION;
            datatype = DataTypeEncodingsEnum.DATETIME;
        } else if (isValidDateString(str, ALLOWED_DATE_FORMATS)) {
            type = TypeUnion.DATE_UNION;
            datatype = DataTypeEncodingsEnum.DATE;
        } else {
            // The bad literal still yields one node, so the parent's argument count stays right.
            this.errors.add(new DateLiteralFormatNotSupported(new TableauErrorCode(960143501), sourceInfo(context)));
            return createNullLiteral();
        }
        // The raw value keeps the '#' delimiters exactly as parsed.
        return new CompiledLiteralExpression(new LiteralTypeProvider(createTypeRestrictions(type, context)), datatype, str);
    }

    private CompiledLiteralExpression createStringLiteral(String str, ParserRuleContext context) {
        // Trim the quotes and reduce doubled quotes to single ones.
        String content = str.substring(1, str.length() - 1);
        // Only the doubled form of the delimiting quote is undone; in a single-quoted string a
        // doubled double quote stays as it is.
        if (str.charAt(0) == '\'') {
            content = content.replace("''", "'");
        } else {
            content = content.replace("\"\"", "\"");
        }
        // Escape the escapes, then store the AQL string literal.
        content = content.replace("\\", "\\\\");
        // The raw value stored is what LogicalModelAqlCompiler.encodeString returns for the
        // unescaped content.
        return new CompiledLiteralExpression(
                new LiteralTypeProvider(createTypeRestrictions(TypeUnion.STRING_UNION, context)),
                DataTypeEncodingsEnum.STRING,
                LogicalModelAqlCompiler.encodeString(content));
    }

    private CompiledLiteralExpression createIntLiteral(String str, ParserRuleContext context) {
        // Integer literals may resolve as either int or real.
        return new CompiledLiteralExpression(
                new LiteralTypeProvider(createTypeRestrictions(TypeUnion.INT_REAL_UNION, context)),
                DataTypeEncodingsEnum.INTEGER, str);
    }

    /**
     * A float literal is restricted to REAL alone, unlike integers.
     */
    private CompiledLiteralExpression createRealLiteral(String str, ParserRuleContext context) {
        return new CompiledLiteralExpression(
                new LiteralTypeProvider(createTypeRestrictions(TypeUnion.REAL_UNION, context)),
                DataTypeEncodingsEnum.REAL, str);
    }

    /**
     * Also used for the literal true that stands as the case value of every IF.
     */
    private CompiledLiteralExpression createBoolLiteral(String str, ParserRuleContext context) {
        return new CompiledLiteralExpression(
                new LiteralTypeProvider(createTypeRestrictions(TypeUnion.BOOL_UNION, context)),
                DataTypeEncodingsEnum.BOOLEAN, str);
    }

    private CompiledLiteralExpression createNullLiteral() {
        // No type restriction: null adapts to whatever type the surrounding expression requires.
        CompiledLiteralExpression literal = new CompiledLiteralExpression(
                new NoOpTypeProvider(), DataTypeEncodingsEnum.UNKNOWN, "%null%");
        // Gives the null literal a collation, which combineCase merges through
        // CollationUtils.resolveCollation when the literal is a body such as an implicit ELSE.
        literal.setCollation("LROOT");
        return literal;
    }

    /**
     * Pops the top num nodes, keeping their source order: stack [..., a, b] with num 2 gives
     * [a, b].
     */
    private CompiledExpression[] extractFromStack(int num) {
        // A negative count throws IllegalArgumentException; zero returns an empty array and pops
        // nothing.
        Preconditions.checkArgument(num >= 0);
        CompiledExpression[] args = new CompiledExpression[num];
        // Filled from the back: the first node popped, which is the top of the stack, lands in the
        // last slot.
        for (int i = num - 1; i >= 0; --i) {
            args[i] = this.expressionStack.pop();
        }
        return args;
    }

    /**
     * Any keeps every candidate; Agg, Table and Analytic keep only their own kind; Scalar keeps
     * the functions that are none of these.
     */
    private static List<ExpressionFunction> filterOutWrongExpressionType(List<ExpressionFunction> possibleFunctions,
                                                                          ExpressionType type) {
        // Example: in a Scalar context a function flagged isAggregate is dropped, and in an Agg
        // context only such functions remain.
        switch (type) {
            case Any:
                return possibleFunctions;
            case Agg:
                return possibleFunctions.stream().filter(func -> func.isAggregate).collect(Collectors.toList());
            case Table:
                return possibleFunctions.stream().filter(func -> func.isTableCalc).collect(Collectors.toList());
            case Analytic:
                return possibleFunctions.stream().filter(func -> func.isAnalytic).collect(Collectors.toList());
            default:
                return possibleFunctions.stream()
                        .filter(func -> !func.isAggregate && !func.isTableCalc && !func.isAnalytic)
                        .collect(Collectors.toList());
        }
    }

    /**
     * Folds the function node and its numParams arguments into one node. The layout is [...,
     * function, arg1, ..., argN]: stack [f, a, b] with numParams 2 makes a and b the children of
     * f. The call is typed against the functions of its name that fit the enclosing context; it
     * then carries the engine's name of the function.
     */
    private void combineFunction(int numParams, ExpressionSourceInfo sourceInfo, TypeRestrictions returnType) {
        // A count that leaves no slot for the call node, such as two arguments on a stack of size
        // 2, records an error and changes nothing.
        if (numParams >= this.expressionStack.size()) {
            this.errors.add(new ExpressionStackMissingParams(new TableauErrorCode(675086555), sourceInfo));
            return;
        }

        // Example: a stack of size 5 with 2 arguments puts the call node at index 2.
        int index = this.expressionStack.size() - numParams - 1;
        CompiledExpression expression = this.expressionStack.get(index);
        // If that slot holds any other node, nothing is folded and the stack is left as it is.
        if (!(expression instanceof CompiledFuncallExpression)) {
            return;
        }

        CompiledFuncallExpression functionStatement = (CompiledFuncallExpression) expression;
        List<ExpressionTypeProvider> parameters = new ArrayList<>(numParams);
        for (int i = index + 1; i < this.expressionStack.size(); ++i) {
            ExpressionTypeProvider typeProvider = this.expressionStack.get(i).getTypeProvider();
            // A missing type means an error was already reported for that argument.
            if (typeProvider == null && !this.errors.isEmpty()) {
                // Returning here leaves the call node and its arguments unfolded on the stack, so
                // the root cannot reduce to one node.
                return;
            }
            parameters.add(typeProvider);
        }

        // The name as typed, or the mapped operator name, before any lookup.
        String displayName = functionStatement.getFunction();
        // The function set is keyed by upper-case name; the enclosing context (peeked, as the
        // call's own Scalar entry is already popped) filters the candidates.
        List<ExpressionFunction> possibleFunctions = filterOutWrongExpressionType(
                functions.get(displayName.toUpperCase()), this.expressionTypes.peek());
        // The engine's name of the function, e.g. ANALYTIC_WINDOW_SUM for RUNNING_SUM; else its
        // name as the function set spells it.
        String engineName = displayName;
        if (!possibleFunctions.isEmpty()) {
            // Only the first candidate that fits the context supplies names; an empty list keeps
            // the display name for the engine.
            ExpressionFunction candidate = possibleFunctions.get(0);
            engineName = candidate.minervaFunctionName != null ? candidate.minervaFunctionName : candidate.name;
        }

        try {
            // Every candidate that survived the filter, along with the argument providers, goes to
            // the type provider, which may throw a LangUserException.
            ExpressionTypeProvider.Created<FunctionTypeProvider> created = FunctionTypeProvider.create(
                    engineName, displayName, possibleFunctions, sourceInfo, returnType, parameters);
            this.wasEnvironmentChanged |= created.refineHadSideEffects;
            functionStatement.setTypeProvider(created.typeProvider);
            // The shape is derived from the chosen provider and applied to the call node.
            functionStatement.setShape(ShapeTypeEnum.fromValue(created.typeProvider.getShape()));
            // The engine name replaces the display name only on success; after an error the call
            // keeps its name as typed.
            functionStatement.setFunction(engineName);
        } catch (LangUserException expressionError) {
            // The arguments are still attached below, so exactly one node remains for the call.
            this.errors.add(ExpressionPropertyWrapper.wrap(new TableauErrorCode(-444231966), sourceInfo, expressionError));
            // A non-null NoOp provider lets parents keep folding past this call.
            functionStatement.setTypeProvider(new NoOpTypeProvider());
        }

        // The arguments leave the stack, so the call node is on top again as one finished node.
        functionStatement.addChildExpressions(extractFromStack(numParams));
        // Runs after the children are attached, because the call's collation is computed from
        // them.
        functionStatement.evaluateCollation();
    }

    /**
     * Expected layout above index: [case, caseValue, when1, then1, ..., whenN, thenN, else]; the
     * exits always push an else before calling here. Offsets from the case node decide each
     * role: 1 is the case value, odd offsets and the last slot are result bodies, other even
     * offsets are WHEN values. The collation comes from the bodies alone.
     */
    private void combineCase(int index, ParserRuleContext context) {
        // The index always comes from enterIfStatement or enterCaseStatement, so this slot holds a
        // case node.
        CompiledCaseExpression caseStatement = (CompiledCaseExpression) this.expressionStack.get(index);

        // For IF this is the literal true, and for CASE it is the parsed subject.
        ExpressionTypeProvider caseType = expressionStack.get(index + 1).getTypeProvider();
        List<ExpressionTypeProvider> whenTypes = new ArrayList<>();
        List<ExpressionTypeProvider> bodyTypes = new ArrayList<>();
        // The starting value that each body's collation is resolved against in turn.
        String resolvedCollation = "UNKNOWN";

        // Example: CASE x WHEN 1 THEN a WHEN 2 THEN b END is laid out as [case, x, 1, a, 2, b,
        // null]. Offsets 2 and 4 are WHEN values, and offsets 3, 5 and the last slot, 6, are
        // bodies.
        for (int i = index + 2; i < this.expressionStack.size(); ++i) {
            CompiledExpression expression = this.expressionStack.get(i);
            ExpressionTypeProvider typeProvider = expression.getTypeProvider();
            // A missing type means an error was already reported for that part.
            if (typeProvider == null && !this.errors.isEmpty()) {
                // As in combineFunction, returning here leaves every part on the stack unfolded.
                return;
            }

            // The last-slot test catches the ELSE, which always sits at an even offset because a
            // value and WHEN/THEN pairs come before it.
            boolean isBody = (i - index) % 2 == 1 || i == this.expressionStack.size() - 1;
            if (isBody) {
                bodyTypes.add(typeProvider);
                resolvedCollation = CollationUtils.resolveCollation(resolvedCollation, expression.getCollation());
                // Fields of the bodies are recorded as field outputs; fields in the WHEN values
                // are not added here.
                caseStatement.getFieldOutputs().addAll(expression.getFieldDependencies());
            } else {
                whenTypes.add(typeProvider);
            }
        }

        try {
            // The case type, the WHEN types and the body types are passed as separate lists, in
            // stack order.
            ExpressionTypeProvider.Created<CaseTypeProvider> created = CaseTypeProvider.create(caseType, whenTypes, bodyTypes);
            wasEnvironmentChanged |= created.refineHadSideEffects;
            caseStatement.setTypeProvider(created.typeProvider);
        } catch (LangUserException typeError) {
            caseStatement.setTypeProvider(new NoOpTypeProvider());
            // The error is tied to the whole IF or CASE span, and the node keeps a non-null
            // provider so parents still fold.
            this.errors.add(ExpressionPropertyWrapper.wrap(new TableauErrorCode(517661964), sourceInfo(context), typeError));
        }

        // Set even when typing failed, using the bodies seen before the loop ended.
        caseStatement.setCollation(resolvedCollation);
        // Everything above the case node becomes its children; the case node stays as the result.
        caseStatement.addChildExpressions(this.extractFromStack(this.expressionStack.size() - index - 1));
    }

    private TypeRestrictions createTypeRestrictions(TypeUnion typeUnion, ParserRuleContext context) {
        // A single restriction that carries this span, so any conflict it causes is reported at
        // this part of the text.
        return new TypeRestrictions(new TypeRestriction(typeUnion, sourceInfo(context)));
    }

    /**
     * Searches from the bottom of the stack, so the outermost matching node is returned; null when
     * none matches.
     */
    private <T> T findExpression(Class<T> clazz) {
        // Stack iterates from the bottom up, so an outer over or FIXED node is found before any
        // node stacked above it.
        for (CompiledExpression expression : expressionStack) {
            if (clazz.isInstance(expression)) {
                return clazz.cast(expression);
            }
        }
        // The callers then drop the column or group-by node they popped.
        return null;
    }
}
